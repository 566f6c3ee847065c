/*
 * Shows a debug screen where the user picks an ad network, format, creative type, layout,
 * engagement flag and placement id, then loads an ad with those choices. Choice lists come from a
 * view model backed by a hard-coded data source, and each emitted state fills the list views and
 * updates the stored selections. The Load button reads those stored selections: interstitials are
 * requested through AdLoader and shown from its listener, while native ads are handed to
 * AdActivity. A loaded interstitial is kept so the Destroy button can release it.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.InterstitialAd
import com.almevia.msp.api.MSPAd
import com.almevia.msp.debug.datasource.AdDebugHardCodedDataSource
import com.almevia.msp.debug.repository.AdDebugDataRepository
import com.almevia.msp.debug.state.AdDebugInfoUiState
import com.almevia.msp.debug.ui.TitledListView
import com.almevia.msp.debug.viewmodel.AdDebugViewModel
import com.almevia.msp.debug.viewmodel.AdDebugViewModelFactory
import com.almevia.msp.util.Logger
import kotlin.time.measureTime
import kotlinx.coroutines.launch

class DebugActivity : AppCompatActivity() {
    private val dataSource = AdDebugHardCodedDataSource()
    private val repository = AdDebugDataRepository(dataSource)
    private val viewModelFactory by lazy { AdDebugViewModelFactory(repository) }
    /**
     * The view model is created through a factory that wraps a repository over the hard-coded data
     * source, so the lists always come from that source.
     */
    private val viewModel: AdDebugViewModel by viewModels { viewModelFactory }

    // runtime params
    private var network: String = "Nova"
    /**
     * These defaults hold only until the first AdDebugInfo state replaces them with the selected
     * items' values.
     */
    private var format: String = "Interstitial"
    private var creativeType: String = "Video"
    private var layout: String = "Vertical"
    private var highEngagement: String = "no"

    /**
     * These two flags drive which of the option lists are visible and are recomputed on every
     * state.
     */
    private var isNova: Boolean = false
    private var isInterstitial: Boolean = false

    /**
     * This stays empty until a placement is picked from the popup, and loadAd refuses to run while
     * it is empty.
     */
    private var placementId: String = ""

    // views
    private lateinit var tvPlacementId: TextView
    private lateinit var titledAdNetworkListView: TitledListView
    private lateinit var titledAdFormatListView: TitledListView
    private lateinit var titledAdCreativeTypeListView: TitledListView
    private lateinit var titledAdLayoutListView: TitledListView
    private lateinit var titledAdHighEngagementListView: TitledListView
    private lateinit var loadButton: View
    private lateinit var destroyButton: View

    /**
     * Holds only the last interstitial that was shown, and it is null when none is held or after
     * Destroy.
     */
    private var ad: MSPAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugger)

        tvPlacementId = findViewById(R.id.tv_placement_id)
        titledAdNetworkListView = findViewById(R.id.ad_network)
        titledAdFormatListView = findViewById(R.id.ad_format)
        titledAdCreativeTypeListView = findViewById(R.id.ad_creative_type)
        titledAdLayoutListView = findViewById(R.id.ad_layout)
        titledAdHighEngagementListView = findViewById(R.id.ad_high_engagement)

        loadButton = findViewById(R.id.btn_load_ad)
        loadButton.setOnClickListener {
            loadAd()
        }

        destroyButton = findViewById<View>(R.id.btn_destroy)
        destroyButton.setOnClickListener {
            // The field is cleared after destroy so a second press does nothing instead of
            // destroying the same ad again.
            ad?.destroy()
            ad = null
        }

        // The fetch is started before collection begins, and the UI is filled by whichever state
        // the flow holds or emits once the activity is started.
        viewModel.fetchResources()

        observeUiState()
    }

    override fun onResume() {
        super.onResume()
        // The ppid is set again on every resume, not just once at creation.
        MSPManager.setPpid("123456789")
        Logger.info("User login. ppid: 123456789")
    }

    private fun getListPopupMenu(anchorView: View, itemList: List<String>): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(applicationContext, null, androidx.appcompat.R.attr.listPopupWindowStyle)

        val adapter: ArrayAdapter<String> = ArrayAdapter(
            applicationContext, R.layout.debugger_popup_item, itemList
        )

        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = anchorView
        listPopupWindow.isModal = true

        // The click position indexes the same itemList the adapter displays, so position and
        // placement id always match.
        listPopupWindow.setOnItemClickListener { _, _, pos, _ ->
            placementId = itemList[pos]
            tvPlacementId.text = placementId
            listPopupWindow.dismiss()
        }

        return listPopupWindow
    }

    private fun observeUiState() = lifecycleScope.launch {
        // Collection runs only while the activity is at least started, so states are applied to
        // views that are already bound.
        lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect { uiState ->
                when (uiState) {
                    is AdDebugInfoUiState.AdDebugInfo -> {
                        handleAdDebugInfo(uiState)
                    }

                    is AdDebugInfoUiState.Error -> {
                        Logger.info(
                            "an error occurred when collect uiState. errorCode = ${uiState.code}, errorMsg = ${uiState.msg}"
                        )
                    }

                    // Loading needs no UI change, and the previous lists stay as they are.
                    AdDebugInfoUiState.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * Each state rebuilds every list and a new placement popup, and replaces the placement click
     * listener so only the newest popup is shown.
     */
    fun handleAdDebugInfo(state: AdDebugInfoUiState.AdDebugInfo) {
        titledAdNetworkListView.setList(state.networks)
        titledAdFormatListView.setList(state.formats)
        titledAdCreativeTypeListView.setList(state.creativeTypes)
        titledAdLayoutListView.setList(state.layouts)
        titledAdHighEngagementListView.setList(state.highEngagements)

        // set placementId listener
        val menu = getListPopupMenu(tvPlacementId, state.placementIds)
        tvPlacementId.setOnClickListener {
            menu.show()
        }

        // The flags compare an item's display text, while the load parameters below use each
        // item's value.
        isNova = state.networks.any { it.selected && it.text == "Nova" }
        isInterstitial = state.formats.any { it.selected && it.text == "Interstitial" }

        // Each list must contain a selected item, because first throws NoSuchElementException when
        // none matches.
        network = state.networks.first { it.selected }.value
        format = state.formats.first { it.selected }.value
        creativeType = state.creativeTypes.first { it.selected }.value
        layout = state.layouts.first { it.selected }.value
        highEngagement = state.highEngagements.first { it.selected }.value

        // Example: with the network flag true and format Native, creative type is visible while
        // layout and high engagement are gone, because both need isNova and isInterstitial.
        titledAdCreativeTypeListView.visibility = visibleOrGone(isNova)
        titledAdLayoutListView.visibility = visibleOrGone(isNova && isInterstitial)
        titledAdHighEngagementListView.visibility = visibleOrGone(isNova && isInterstitial)
    }

    private fun loadAd() {
        Logger.info("begin loadAd: placementId = $placementId, network = $network, format = $format, creativeType = $creativeType, layout = $layout, highEngagement = $highEngagement")
        // Any format other than the two converted labels falls through, so Load does nothing for
        // it.
        if (placementId.isEmpty()) {
            Snackbar.make(
                findViewById(android.R.id.content),
                resources.getText(R.string.debugger_lack_of_placement_hint),
                Snackbar.LENGTH_LONG
            ).show()
        } else if (format == convertToValue("Interstitial")) {
            loadInterstitialAd()
        } else if (format == convertToValue("Native")) {
            loadNativeAd()
        }

    }

    private fun loadInterstitialAd() {
        val adLoadListener = object : AdListenerAdapter() {
            // The listener receives only the id, so the ad object is fetched from AdLoader's cache
            // by placementId.
            override fun onAdLoaded(placementId: String, loadInfo: Map<String, Any>) {
                Logger.info("Ad load event received. placementId:  $placementId. Fetching ads from cache... loadInfo: $loadInfo")
                val ad = AdLoader().getAd(placementId)
                if (ad == null) {
                    Logger.info("Got null ad from cache. placementId: $placementId")
                    return
                }
                Logger.info("Got ad from cache. placementId: $placementId. adInfo: ${ad.adInfo}")
                Logger.info("Interstitial Ad loaded.")
                // A non-interstitial result is logged and dropped rather than shown.
                if (ad !is InterstitialAd) {
                    Logger.info("Wrong ad format: ad is not an interstitial ad")
                    return
                }
                ad.setOnAdFeedbackListener {
                    Toast.makeText(
                        this@DebugActivity, "Thanks for your feedback", Toast.LENGTH_SHORT
                    ).show()
                }
                // The ad is shown first and then stored, so Destroy acts on the ad currently on
                // screen.
                ad.show(this@DebugActivity)
                // Kept for the Destroy button.
                this@DebugActivity.ad = ad
                // The request id comes from loadInfo and falls back to an empty string, and it
                // must be a String or the cast throws.
                MSPManager.notifyLoss("testWiningBid", 0.01F, (loadInfo["request_id"] ?: "") as String, ad)
            }
        }

        // This JSON is sent as a custom parameter next to a fixed user id, and its placement
        // fields are separate from the placementId chosen in the UI.
        val mspAdConfig = """{
  "placement_id": "demo-android-interstitial",
  "auction_timeout": 8000,
  "bidders": [
    {
      "name": "msp",
      "bidder_placement_id": "demo-android-interstitial"
    }
  ]
}""".trimIndent()

        // The request carries the selected network, creative type, layout and engagement through
        // getTestParams, but not the format.
        val adRequest = AdRequest.Builder(AdFormat.INTERSTITIAL).setContext(applicationContext)
            .setPlacement(placementId).setCustomParams(
                mapOf(
                    "user_id" to "177905312", "msp_ad_config" to mspAdConfig
                )
            ).setTestParams(getTestParams(network, creativeType, layout, highEngagement)).build()
        Logger.info("AdLoader.loadAd() start.")
        Toast.makeText(this@DebugActivity, resources.getText(R.string.ad_loading_text), Toast.LENGTH_SHORT).show()
        // measureTime covers only the loadAd call, so listener work done after that call returns
        // is not counted.
        val duration = measureTime {
            AdLoader().loadAd(placementId, adLoadListener, adRequest)
        }
        Logger.info("AdLoader.loadAd() end. DURATION: $duration ms")
    }

    private fun loadNativeAd() {
        // The native path does no loading here and passes every selection to AdActivity as string
        // extras.
        val adActivityIntent = Intent(this, AdActivity::class.java)
        adActivityIntent.putExtra("key_network", network)
        adActivityIntent.putExtra("key_format", format)
        adActivityIntent.putExtra("key_creative_type", creativeType)
        adActivityIntent.putExtra("key_layout", layout)
        adActivityIntent.putExtra("key_high_engagement", highEngagement)
        adActivityIntent.putExtra("key_placement_id", placementId)

        startActivity(adActivityIntent)
    }

}
