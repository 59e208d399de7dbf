// Stand-in for the Adapty billing SDK (a billing service that can't be had here): why a call
// failed.
package com.adapty.errors

class AdaptyError(message: String) : Exception(message)
