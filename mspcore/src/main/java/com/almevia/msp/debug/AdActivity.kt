/*
 * Debug screen that, once created, requests one multi-format ad and hands the result to an
 * AdLoadListener bound to its ad container. onCreate must set the layout before loadAd runs,
 * because loadAd looks the container up by id. Ad settings arrive as string intent extras and are
 * turned into test parameters by getTestParams. They are then packed with a fixed size, an
 * adaptive size and a custom JSON config into an AdRequest that is passed to AdLoader.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.util.Logger

class AdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        loadAd()
    }

    private fun loadAd() {
        // Each missing extra falls back to a default, so the screen still loads when it is started
        // without any extras.
        val network = intent.getStringExtra(KEY_NETWORK) ?: "Nova"
        val creativeType = intent.getStringExtra(KEY_CREATIVE_TYPE) ?: "Video"
        val layout = intent.getStringExtra(KEY_LAYOUT) ?: "Vertical"
        val highEngagement = intent.getStringExtra(KEY_HIGH_ENGAGEMENT) ?: "no"

        val placementId = intent.getStringExtra(KEY_PLACEMENT_ID) ?: ""
        val adViewContainer = findViewById<FrameLayout>(R.id.ad_container)
        // Clearing first removes any earlier ad or placeholder before the loading text is shown;
        // the listener is given this same container.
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
        val adLoadListener = AdLoadListener(adViewContainer, this)

        // Inline JSON sent to the loader as the msp_ad_config custom param, alongside a fixed
        // user_id.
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
        val adRequest = AdRequest.Builder(AdFormat.MULTI_FORMAT).setContext(applicationContext).setPlacement(placementId)
            .setAdSize(AdSize(320, 50, false, false)).setCustomParams(mapOf("user_id" to "123456789", "msp_ad_config" to mspAdConfig))
            .setAdaptiveBannerSize(AdSize(384, 0, true, false))
            .setTestParams(getTestParams(network, creativeType, layout, highEngagement)).build()

        // The logged duration covers only how long the loadAd call takes to return.
        val startTsInMillis = System.currentTimeMillis()
        Logger.info(TAG, "AdLoader.loadAd() start.")
        AdLoader().loadAd(placementId, adLoadListener, adRequest)
        val endTsInMillis = System.currentTimeMillis()
        Logger.info(TAG, "AdLoader.loadAd() end. DURATION: ${endTsInMillis - startTsInMillis} ms")
    }
}
