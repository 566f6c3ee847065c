/*
 * A debug screen for loading ads by hand. A view model built over a hard-coded data source emits
 * UI states. Each AdDebugInfo state fills the option lists, refreshes the cached selection fields
 * and shows or hides the Nova-only rows. The Load button reads those fields and the placement ID
 * chosen from a popup. It then either requests an interstitial through AdLoader and shows it from
 * the loaded callback, or hands the selection to AdActivity for native ads. Destroy releases the
 * last interstitial kept in the ad field.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
    /**
     * The repository is created with the activity, while the factory is lazy, so the factory is
     * only built when viewModels first asks for it.
     */
    private val repository = AdDebugDataRepository(AdDebugHardCodedDataSource())
    private val viewModelFactory: AdDebugViewModelFactory by lazy {
        AdDebugViewModelFactory(repository)
    }

    /**
     * The viewModels delegate creates the view model on first access and keeps it across
     * configuration changes, so fetchResources in onCreate may run again against an existing
     * instance.
     */
    internal val viewModel: AdDebugViewModel by viewModels {
        viewModelFactory
    }

    // Params selected by user
    private var network = "Nova"
    /**
     * These are defaults only until the first AdDebugInfo state arrives, after which
     * handleAdDebugInfo overwrites all five with the value of each list's selected item.
     */
    private var format = "Interstitial"
    private var creativeType = "Video"
    private var layout = "Vertical"
    private var highEngagement = "no"

    /**
     * Both flags are derived from the selected item's text and only drive row visibility in
     * handleAdDebugInfo.
     */
    private var isNova = false
    private var isInterstitial = false

    /**
     * This stays empty until an item is picked from the popup, and loadAd refuses to load while it
     * is empty.
     */
    private var placementId = ""
    private lateinit var tvPlacementId: TextView
    private lateinit var titledAdNetworkListView: TitledListView
    private lateinit var titledAdFormatListView: TitledListView
    private lateinit var titledAdCreativeTypeListView: TitledListView
    private lateinit var titledAdLayoutListView: TitledListView
    private lateinit var titledAdHighEngagementListView: TitledListView
    private lateinit var loadButton: View
    private lateinit var destroyButton: View

    /**
     * Only the interstitial path assigns this, so Destroy does nothing after a native load.
     */
    private var ad: MSPAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugger)

        // Views must be bound before fetchResources and observeUiState run, because
        // handleAdDebugInfo writes to these lateinit fields and reading one before assignment
        // throws UninitializedPropertyAccessException.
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

        destroyButton = findViewById(R.id.btn_destroy)
        destroyButton.setOnClickListener {
            // Clearing the field after destroy makes a second tap a no-op instead of destroying
            // the same ad twice.
            ad?.destroy()
            ad = null
        }

        viewModel.fetchResources()
        observeUiState()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not once per launch, so the ppid is set again each time the
        // screen returns to the foreground.
        MSPManager.setPpid("123456789")
        Logger.info("User login. ppid: 123456789")
    }

    /**
     * Builds a modal popup over itemList anchored to anchorView. Picking a row stores that string
     * as placementId and mirrors it into the label.
     */
    private fun getListPopupMenu(anchorView: View, itemList: List<String>): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(
            applicationContext,
            null,
            androidx.appcompat.R.attr.listPopupWindowStyle
        )
        val arrayAdapter = ArrayAdapter(
            applicationContext,
            R.layout.debugger_popup_item,
            itemList
        )

        with(listPopupWindow) {
            setAdapter(arrayAdapter)
            setAnchorView(anchorView)
            isModal = true
            // The position indexes itemList directly, which is the same list backing the adapter,
            // so the two stay aligned.
            setOnItemClickListener { _, _, position, id ->
                placementId = itemList[position]
                tvPlacementId.text = placementId
                dismiss()
            }
        }


        return listPopupWindow
    }

    /**
     * launchWhenStarted suspends collection while the activity is below STARTED, so states emitted
     * in the background are handled on return. Loading is ignored and Error is only logged.
     */
    private fun observeUiState() = lifecycleScope.launch {
        lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect { uiState ->
                when(uiState) {
                    AdDebugInfoUiState.Loading -> {
                    }
                    is AdDebugInfoUiState.AdDebugInfo -> {
                        handleAdDebugInfo(uiState)
                    }
                    is AdDebugInfoUiState.Error -> {
                        Logger.info(
                            "[debugger]",
                            "an error occurred when collect uiState. errorCode = ${uiState.code}, errorMsg = ${uiState.msg}"
                        )
                    }
                }
            }
        }
    }

    /**
     * This runs for every AdDebugInfo emission. Each time it builds a new popup and replaces the
     * placement label's click listener, so only the latest placementIds list is offered.
     */
    internal fun handleAdDebugInfo(adDebugInfoUiState: AdDebugInfoUiState.AdDebugInfo) {
        with(adDebugInfoUiState) {
            titledAdNetworkListView.setList(networks)
            titledAdFormatListView.setList(formats)
            titledAdCreativeTypeListView.setList(creativeTypes)
            titledAdLayoutListView.setList(layouts)
            titledAdHighEngagementListView.setList(highEngagements)

            val popupMenu = getListPopupMenu(tvPlacementId, placementIds)
            tvPlacementId.setOnClickListener {
                popupMenu.show()
            }

            // Visibility uses the item's text, while the stored selection below uses its value. A
            // list whose text and value differ can therefore show rows that do not match the
            // stored network or format.
            isNova = networks.any {
                it.selected && TextUtils.equals(it.text, "Nova")
            }

            isInterstitial = formats.any {
                it.selected && TextUtils.equals(it.text, "Interstitial")
            }


            // Take the currently selected params
            network = networks.first { it.selected }.value
            format = formats.first { it.selected }.value
            creativeType = creativeTypes.first { it.selected }.value
            layout = layouts.first { it.selected }.value
            highEngagement = highEngagements.first { it.selected }.value

            // For example, Nova with Native shows creative type but hides layout and high
            // engagement, while any other network hides all three.
            titledAdCreativeTypeListView.visibility = visibleOrGone(isNova)
            titledAdLayoutListView.visibility = visibleOrGone(isNova && isInterstitial)
            titledAdHighEngagementListView.visibility = visibleOrGone(isNova && isInterstitial)
        }
    }

    private fun loadAd() {
        Logger.info(
            "[debugger]",
            "begin loadAd: placementId = $placementId, network = $network, format = $format, " +
                "creativeType = $creativeType, layout = $layout, highEngagement = $highEngagement"
        )

        // The check happens before format dispatch, so neither the interstitial nor the native
        // path ever sees an empty placement.
        if (placementId.isEmpty()) {
            Snackbar.make(
                findViewById(android.R.id.content),
                resources.getText(R.string.debugger_lack_of_placement_hint),
                Snackbar.LENGTH_LONG
            ).show()
            return
        }

        // format holds the selected item's value, and it is compared against convertToValue
        // results. A value matching neither branch loads nothing and shows no message.
        when (format) {
            convertToValue("Interstitial") -> loadInterstitialAd()
            convertToValue("Native") -> loadNativeAd()
        }
    }

    /**
     * Builds the request from the current fields and passes a listener to AdLoader. The ad is
     * pulled from the loader's cache only when onAdLoaded fires, using the placement ID reported
     * by the callback.
     */
    private fun loadInterstitialAd() {
        val listener = object : AdListenerAdapter() {
            override fun onAdLoaded(placementId: String) {
                Logger.info(
                    "[debugger]",
                    "Ad load event received. placementId: $placementId. Fetching ads from cache..."
                )
                // A new AdLoader is created for the lookup, so the cached ad is reached by
                // placement ID rather than through the loader instance that started the load.
                val ad = AdLoader().getAd(placementId)

                if (ad == null) {
                    Logger.info("[debugger]", "Got null ad from cache. placementId: $placementId")
                    return
                }

                Logger.info(
                    "[debugger]",
                    "Got ad from cache. placementId: $placementId. adInfo: ${ad.adInfo}"
                )
                Logger.info("[debugger]", "Interstitial Ad loaded.")
                // Only an InterstitialAd is shown and kept. Any other type is logged and dropped
                // without being destroyed.
                if (ad is InterstitialAd) {
                    ad.setOnAdFeedbackListener {
                        Toast.makeText(
                            this@DebugActivity,
                            "Thanks for your feedback",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    ad.show(this@DebugActivity)
                    // Kept for the Destroy button.
                    this@DebugActivity.ad = ad

                } else {
                    Logger.info("[debugger]", "Wrong ad format: ad is not an interstitial ad")
                }
            }
        }

        // The config is sent as a raw JSON string inside the custom params map, alongside the
        // user_id entry, rather than as a structured object.
        val mspAdConfig = """
    {
      "placement_id": "demo-android-interstitial",
      "auction_timeout": 8000,
      "bidders": [
        {
          "name": "msp",
          "bidder_placement_id": "demo-android-interstitial"
        }
      ]
    }
         """.trimIndent()

        val adRequest = AdRequest.Builder(AdFormat.INTERSTITIAL)
            .setContext(applicationContext)
            .setPlacement(placementId)
            .setCustomParams(
                mapOf(
                    "user_id" to "177905312",
                    "msp_ad_config" to mspAdConfig
                )
            )
            .setTestParams(getTestParams(network, creativeType, layout, highEngagement))
            .build()

        Logger.info("[debugger]", "AdLoader.loadAd() start.")
        Toast.makeText(this, resources.getText(R.string.ad_loading_text), Toast.LENGTH_SHORT).show()
        // This measures only the time spent inside the loadAd call itself, and the loaded event is
        // delivered separately through the listener.
        val duration = measureTime {
            AdLoader().loadAd(placementId, listener, adRequest)
        }
        Logger.info("[debugger]", "AdLoader.loadAd() end. DURATION: $duration ms")
    }

    private fun loadNativeAd() {
        // The extras carry the full current selection. These key strings are the contract with
        // AdActivity, so renaming one here requires the same change where AdActivity reads it.
        val intent = Intent(this, AdActivity::class.java)

        intent.putExtra("key_network", network)
        intent.putExtra("key_format", format)
        intent.putExtra("key_creative_type", creativeType)
        intent.putExtra("key_layout", layout)
        intent.putExtra("key_high_engagement", highEngagement)
        intent.putExtra("key_placement_id", placementId)

        startActivity(intent)
    }
}
