/*
 * Lists three map style choices; the enum holds no data or behaviour.
 */
package com.fenvivio.dronebuddy.vo;

public enum MapStyle {
    STANDARD,
    SATELLITE,
    OUTDOORS
}
