package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.api.NativeAdViewBinder
import com.almevia.msp.util.Logger

/**
 * Debug screen that requests one ad using the choices passed as intent extras and shows it inside
 * ad_container.
 */
class AdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        loadAd()
    }

    private fun loadAd() {
        // Each choice falls back to a default when its extra is absent; the strings reach
        // getTestParams unchanged.
        val network = intent.getStringExtra(KEY_NETWORK) ?: "Nova"
        val creativeType = intent.getStringExtra(KEY_CREATIVE_TYPE) ?: "Video"
        val layout = intent.getStringExtra(KEY_LAYOUT) ?: "Vertical"
        val highEngagement = intent.getStringExtra(KEY_HIGH_ENGAGEMENT) ?: "no"

        val placementId = intent.getStringExtra(KEY_PLACEMENT_ID) ?: ""
        val adViewContainer = findViewById<FrameLayout>(R.id.ad_container)
        // Clears whatever an earlier load left before the loading text is shown.
        adViewContainer.removeAllViews()

        val loadingTextView = TextView(this)
        loadingTextView.text = loadingTextView.resources.getText(R.string.ad_loading_text)
        loadingTextView.textSize = 20.0f
        loadingTextView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        adViewContainer.addView(loadingTextView)
        val adLoadListener = object : AdListenerAdapter() {
            // This placementId shadows the outer one, so the cache is read with the id the loader
            // reports. Clearing the container also drops the loading text.
            override fun onAdLoaded(placementId: String) {
                // 移除之前的广告
                adViewContainer.removeAllViews()

                val logMessage =
                    "Ad load event received. placementId: $placementId. Fetching ads from cache..."
                Logger.info(TAG, logMessage)
                val ad = AdLoader().getAd(placementId)
                // A null ad is only logged, which leaves the container empty.
                if (ad == null) {
                    Logger.info(TAG, "Got null ad from cache. placementId: $placementId")
                } else {
                    Logger.info(
                        TAG,
                        "Got ad from cache. placementId: $placementId. adInfo: ${ad.adInfo}"
                    )

                    // Banner and native ads become views. Any other type yields null, and nothing
                    // is added.
                    val adView: View? = when (ad) {
                        is BannerAdView -> {
                            val bannerView = ad.adView as View
                            Logger.info("Banner Ad loaded.")
                            bannerView
                        }
                        is NativeAd -> {
                            Logger.info(TAG, "Native Ad loaded. Title: ${ad.title}")

                            // Create NativeAdViewBinder for setup
                            val nativeAdViewBinder =
                                NativeAdViewBinder.Builder().layoutResourceId(R.layout.native_ad)
                                    .titleTextViewId(R.id.ad_title_text_view).advertiserTextViewId(
                                        R.id.advertiser_text_view
                                    ).bodyTextViewId(R.id.ad_body_text_view)
                                    .callToActionViewId(R.id.cta_button)
                                    .mediaViewId(R.id.ad_media_view_container)
                                    .optionsViewId(R.id.options_view)
                                    .iconViewId(R.id.icon_image_view) // Ads icon, bind an ImageView with icon image
                                    .build()

                            // The binder maps the field ids in native_ad. The icon check below
                            // looks up icon_image_view by the same id.
                            NativeAdView(ad, nativeAdViewBinder, applicationContext)
                        }
                        else -> {
                            Logger.info(TAG, "not supported ad type: ${ad::class.java.simpleName}")
                            null
                        }
                    }

                    adView?.also {
                        // Add the view first, because findViewById only finds the icon once the
                        // view is inside the container.
                        adViewContainer.addView(it)
                        // Hide the icon view unless a native ad provides an icon
                        if (ad !is NativeAd || ad.iconUrl == null) {
                            val iconView = adViewContainer.findViewById<View>(R.id.icon_image_view)
                            iconView?.visibility = View.GONE
                        }
                    }
                }
            }

        }

        val mspAdConfig = """ {
  "placement_id": "demo-android-native-banner-multiformat",
  "auction_timeout": 80000,
  "bidders": [
    {
      "name": "amazon",
      "bidder_format": "banner",
      "bidder_placement_id": "YOUR_APS_SLOT_ID | /YOUR_NETWORK_CODE/aps/amazon-android-article-top"
    }
  ]
}           """
        // Sizes and custom params are fixed. Only the placement id and the test params vary
        // between launches.
        val adRequest = AdRequest.Builder(AdFormat.MULTI_FORMAT).setContext(applicationContext).setPlacement(placementId)
            .setAdSize(AdSize(320, 50, false, false)).setCustomParams(mapOf("user_id" to "123456789", "msp_ad_config" to mspAdConfig))
            .setAdaptiveBannerSize(AdSize(384, 0, true, false))
            .setTestParams(getTestParams(network, creativeType, layout, highEngagement)).build()

        // This times only the loadAd() call itself. The loaded ad is handled in adLoadListener.
        val startTsInMillis = System.currentTimeMillis()
        Logger.info(TAG, "AdLoader.loadAd() start.")
        AdLoader().loadAd(placementId, adLoadListener, adRequest)
        val endTsInMillis = System.currentTimeMillis()
        Logger.info(TAG, "AdLoader.loadAd() end. DURATION: ${endTsInMillis - startTsInMillis} ms")
    }
}
