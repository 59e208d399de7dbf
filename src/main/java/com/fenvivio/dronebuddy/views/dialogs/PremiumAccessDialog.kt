/*
 * Shows a paywall dialog that loads an Adapty paywall and its products, fills three price buttons
 * with remote-config text and localized prices, and buys the product behind a tapped button.
 * onCreate attaches a presenter, inflates the layout, binds the views and registers fallback
 * paywalls from a bundled JSON asset. It then defers loading until the dialog is shown. Loading
 * runs fetchPaywall, then fetchProducts, then updateProductsInfo, each started from the previous
 * callback and sharing the paywall and products fields. A successful purchase updates the stored
 * user's upgraded flag, and every dismissal posts an AdaptyStatusChanged event on the default
 * EventBus.
 */
package com.fenvivio.dronebuddy.views.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.adapty.Adapty
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.utils.AdaptyResult
import com.fenvivio.dronebuddy.R
import com.fenvivio.dronebuddy.contracts.PremiumAccessContract
import com.fenvivio.dronebuddy.managers.UserManager
import com.fenvivio.dronebuddy.models.MessageEvent
import com.fenvivio.dronebuddy.presenters.PremiumAccessPresenter
import com.fenvivio.dronebuddy.utils.UiUtils
import org.greenrobot.eventbus.EventBus

class PremiumAccessDialog(private val mContext: Activity) :
    BaseDialog<PremiumAccessContract.PremiumAccessView, PremiumAccessContract.PremiumAccessPresenter>(mContext, R.style.DialogTheme),
    View.OnClickListener, PremiumAccessContract.PremiumAccessView {

    private lateinit var priceContainerLayout: View
    private lateinit var progressBarView: ProgressBar
    private lateinit var priceTitleTV: TextView
    private lateinit var btn1TitleTV: TextView
    private lateinit var btn1PriceTV: TextView
    private lateinit var btn1Subtitle1TV: TextView
    private lateinit var btn1Subtitle2TV: TextView
    private lateinit var btn2TitleTV: TextView
    private lateinit var btn2PriceTV: TextView
    private lateinit var btn2Subtitle1TV: TextView
    private lateinit var btn2Subtitle2TV: TextView
    private lateinit var btn3TitleTV: TextView
    private lateinit var btn3PriceTV: TextView
    private lateinit var btn3Subtitle1TV: TextView
    private lateinit var btn3Subtitle2TV: TextView


    /**
     * Both fields are assigned only inside SDK callbacks, and button index i in buy and
     * updateProductsInfo always refers to products[i].
     */
    private lateinit var products: List<AdaptyPaywallProduct>
    private lateinit var paywall: AdaptyPaywall

    companion object {
        private const val TAG = "PremiumAccessDialog"
    }

    init {
        // Set in the constructor, so the animation is in place before the dialog is first shown.
        window?.setWindowAnimations(R.style.DialogAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter(PremiumAccessPresenter())
        setContentView(R.layout.dialog_premium_access)
        initUi()
        // Fallback paywalls are registered here, before any paywall request, because the request
        // only starts in the show listener below.
        setupFallback()
        // Loading starts on show rather than in onCreate, so the views bound by initUi exist and
        // the progress bar is visible while the requests run.
        setOnShowListener {
            fetchPaywall()
        }
    }

    private fun setupFallback() {
        val ins = mContext.assets.open("android-fallback.json")
        val size = ins.available()

        // Read the entire asset into a local byte buffer.
        val buffer = ByteArray(size)
        ins.read(buffer)
        ins.close()

        Adapty.setFallbackPaywalls(String(buffer, Charsets.UTF_8))
    }


    private fun fetchPaywall() {
        // The placement id and the "en" locale are fixed. On error only the spinner is hidden, and
        // the price container stays invisible, since only updateProductsInfo makes it visible.
        Adapty.getPaywall("paywall.android.general", "en") {
            when (it) {
                is AdaptyResult.Success -> {
                    paywall = it.value
                    Log.d(TAG, paywall.toString())
                    fetchProducts(paywall)
                }
                is AdaptyResult.Error -> {
                    progressBarView.visibility = View.GONE
                    Log.e(TAG, it.error.localizedMessage)
                }
            }
        }
    }

    private fun fetchProducts(paywall: AdaptyPaywall) {
        Adapty.getPaywallProducts(paywall) {
            // The spinner is hidden for both outcomes. On error, products is not assigned and the
            // price container keeps the INVISIBLE state set in initUi.
            progressBarView.visibility = View.GONE
            when (it) {
                is AdaptyResult.Success -> {
                    products = it.value
                    Log.d(TAG, products.toString())
                    updateProductsInfo()
                }
                is AdaptyResult.Error -> {
                    it.error
                }
            }
        }
    }

    private fun updateProductsInfo() {
        // Three products are required because the three buttons read products[0] to products[2].
        // With fewer, the method returns before the container is shown.
        if (products.size < 3) return
        priceContainerLayout.visibility = View.VISIBLE

        val remoteConfig = paywall.remoteConfig!!
        Log.d(TAG, remoteConfig.toString())

        priceTitleTV.text = remoteConfig["header_text"] as String

        // Each list is indexed per button from 0 to 2, and a missing key yields null, so that view
        // gets null text. The price line joins prefix, localized price and postfix: for example,
        // "only " + "$4.99" + "/month" gives "only $4.99/month", while a missing list adds "".
        val buttonTitleList = remoteConfig["btnTitle"] as List<String>?
        val buttonSubtitleList = remoteConfig["btnSub"] as List<String>?
        val pricePrefixList = remoteConfig["pricePrefix"] as List<String>?
        val pricePostfixList = remoteConfig["pricePostfix"] as List<String>?
        val priceSubtitleList = remoteConfig["priceSub"] as List<String>?

        btn1TitleTV.text = buttonTitleList?.get(0)
        btn1Subtitle1TV.text = buttonSubtitleList?.get(0)
        btn1PriceTV.text = (pricePrefixList?.get(0) ?: "") + products[0].localizedPrice + (pricePostfixList?.get(0) ?: "")
        btn1Subtitle2TV.text = priceSubtitleList?.get(0)

        btn2TitleTV.text = buttonTitleList?.get(1)
        btn2Subtitle1TV.text = buttonSubtitleList?.get(1)
        btn2PriceTV.text = (pricePrefixList?.get(1) ?: "") + products[1].localizedPrice + (pricePostfixList?.get(1) ?: "")
        btn2Subtitle2TV.text = priceSubtitleList?.get(1)

        btn3TitleTV.text = buttonTitleList?.get(2)
        btn3Subtitle1TV.text = buttonSubtitleList?.get(2)
        btn3PriceTV.text = (pricePrefixList?.get(2) ?: "") + products[2].localizedPrice + (pricePostfixList?.get(2) ?: "")
        btn3Subtitle2TV.text = priceSubtitleList?.get(2)
    }

    private fun initUi() {
        progressBarView = findViewById(R.id.progressBar)
        priceContainerLayout = findViewById(R.id.priceContainer)
        // INVISIBLE rather than GONE keeps the container's layout space reserved until the prices
        // arrive.
        priceContainerLayout.visibility = View.INVISIBLE
        priceTitleTV = findViewById(R.id.priceTitle)
        btn1TitleTV = findViewById(R.id.btn1Title)
        btn1PriceTV = findViewById(R.id.btn1Price)
        btn1Subtitle1TV = findViewById(R.id.btn1Subtitle1)
        btn1Subtitle2TV = findViewById(R.id.btn1Subtitle2)
        btn2TitleTV = findViewById(R.id.btn2Title)
        btn2PriceTV = findViewById(R.id.btn2Price)
        btn2Subtitle1TV = findViewById(R.id.btn2Subtitle1)
        btn2Subtitle2TV = findViewById(R.id.btn2Subtitle2)
        btn3TitleTV = findViewById(R.id.btn3Title)
        btn3PriceTV = findViewById(R.id.btn3Price)
        btn3Subtitle1TV = findViewById(R.id.btn3Subtitle1)
        btn3Subtitle2TV = findViewById(R.id.btn3Subtitle2)

        // Action Listeners
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.btn1).setOnClickListener(this)
        findViewById<View>(R.id.btn2).setOnClickListener(this)
        findViewById<View>(R.id.btn3).setOnClickListener(this)
        findViewById<View>(R.id.btn_privacy_policy).setOnClickListener(this)
        findViewById<View>(R.id.btn_terms_of_use).setOnClickListener(this)
    }

    /**
     * The three purchase buttons map to product indices 0, 1 and 2 through buy.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> dismiss()
            R.id.btn1 -> {
                buy(0)
            }
            R.id.btn2 -> {
                buy(1)
            }
            R.id.btn3 -> {
                buy(2)
            }
            R.id.btn_privacy_policy -> UiUtils.openLink(context, "http://vendor.example/privacy")
            R.id.btn_terms_of_use -> UiUtils.openLink(context, "http://vendor.example/term")
        }
    }

    private fun buy(index: Int) {
        // The purchase flow is launched from the host Activity mContext, and the result arrives in
        // this callback.
        Adapty.makePurchase(mContext, products[index]) { result ->
            when (result) {
                is AdaptyResult.Success -> {
                    // successful purchase
                    val profile = result.value
                    Log.d(TAG, profile.toString())

                    val user = UserManager.getInstance().getCurrentUser(mContext)
                    // The flag is true only when the returned profile has an active "premium"
                    // access level. A null profile or a missing level gives false, and the user is
                    // saved in either case.
                    user.isUpgraded = profile?.accessLevels?.get("premium")?.isActive ?: false
                    UserManager.getInstance().saveCurrentUser(mContext)
                    // The dialog closes only once the user is upgraded, so a purchase that leaves
                    // premium inactive keeps the paywall open.
                    if (user.isUpgraded) dismiss()
                }

                is AdaptyResult.Error -> {
                    val error = result.error
                    Log.e(TAG, error.localizedMessage)
                }
            }
        }

    }

    override fun getNetworkTag(): String = TAG

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // Send event
        EventBus.getDefault().post(MessageEvent.type(MessageEvent.Type.AdaptyStatusChanged))
    }
}
