/*
 * STAND-IN for the ad networks (Google, Nova, Amazon, ...): ad services, not rebuilt. One adapter
 * plays every network. For the request's format it builds a native ad, an interstitial or a banner
 * whose text comes from the request it was given and whose price comes from the BidderInfo, and it
 * reports through the base class. Also the providers an app hands to MSPManager, and a stand-in for
 * the SDK's own auction server ("msp" bidder).
 */
package ai.themsp.standin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.almevia.msp.AdNetworkAdapterProvider
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.InterstitialAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.Bidder
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.auction.BidderProvider
import com.almevia.msp.auction.DefaultBidder
import com.almevia.msp.util.AdViewHelper
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class StandInAdNetworkAdapter(
    override val adNetwork: AdNetwork,
    /** How long the network takes to answer a load. */
    private val latencyMs: Long = 0,
) : AdNetworkAdapter() {
    override val adNetworkName: String = adNetwork.name
    override val metadata = Metadata("stand-in")

    private val main = Handler(Looper.getMainLooper())
    private lateinit var listener: AdListener
    private lateinit var request: AdRequest
    private var adView: View? = null

    override fun initialize(initParams: InitializationParameters, adapterInitListener: AdapterInitListener, context: Context) {
        // Reports SUCCESS at once and ignores `initParams` and `context`, so initialization here
        // never fails or waits. A real network SDK's initialization can finish late or with a
        // failure.
        adapterInitListener.onComplete(adNetwork, AdapterInitStatus.SUCCESS, AdapterInitStatus.SUCCESS.message)
    }

    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        super.loadAdCreative(bidResponse, auctionBidListener, context, adRequest, adListener, bidderPlacementId, bidderInfo)
        listener = adListener
        request = adRequest
        main.postDelayed({
            val ad = when (adRequest.adFormat) {
                AdFormat.NATIVE, AdFormat.MULTI_FORMAT -> nativeAd(context)
                AdFormat.INTERSTITIAL -> StandInInterstitialAd()
                AdFormat.BANNER -> BannerAdView(textView(context, title(), Color.rgb(21, 101, 192)), this)
                // Rewarded requests always end in a load error here, though real networks such as
                // Google serve rewarded ads.
                AdFormat.REWARDED -> null
            }
            if (ad == null) {
                handleAdLoadError(auctionBidListener, bidderPlacementId, "$adNetworkName serves no ${adRequest.adFormat} ads")
            } else {
                val price = bidderInfo.price ?: bidderInfo.floor ?: 0.0
                handleAdLoaded(ad, auctionBidListener, bidderPlacementId, "$adNetworkName/${adRequest.placementId}", price)
            }
        }, latencyMs)
    }

    private fun title() = request.customParams["title"] as? String ?: "$adNetworkName ${request.adFormat.name.lowercase()} ad"

    private fun body() = request.customParams["body"] as? String
        ?: "${request.placementId} ${request.testParams.entries.sortedBy { it.key }.joinToString()}".trim()

    private fun textView(context: Context, text: String, background: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(background)
        minHeight = 150
    }

    private fun nativeAd(context: Context): NativeAd = object : NativeAd.Builder(this) {
        override fun build(): NativeAd = object : NativeAd(this@StandInAdNetworkAdapter, this) {
            override fun prepareViewForInteraction(nativeAdView: Any) =
                this@StandInAdNetworkAdapter.prepareViewForInteraction(this, nativeAdView)
        }
    }.title(title()).body(body()).advertiser(adNetworkName)
        .callToAction(request.customParams["cta"] as? String ?: "Open")
        .iconUrl(request.customParams["icon_url"] as? String)
        .mediaView(textView(context, "media", Color.rgb(46, 125, 50)))
        .optionsView(TextView(context).apply { text = "i" })
        .build()

    /** Clicks on the view and its first showing reach the listener and the tracker. */
    private fun track(view: View) {
        adView = view
        view.setOnClickListener { handleAdClicked(listener, request) }
        AdViewHelper(view) { handleAdImpression(listener, request) }
    }

    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) = track(nativeAdView as View)

    override fun destroyAd() {
        adView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        adView = null
    }

    private inner class StandInInterstitialAd : InterstitialAd(this@StandInAdNetworkAdapter) {
        private var feedbackListener: View.OnClickListener? = null

        override fun setOnAdFeedbackListener(listener: View.OnClickListener) {
            feedbackListener = listener
        }

        override fun show(activity: Activity) {
            val content = textView(activity, "${title()}\n${body()}", Color.rgb(69, 39, 160))
            content.setOnClickListener { handleAdClicked(listener, request) }
            val buttons = LinearLayout(activity)
            buttons.addView(Button(activity).apply {
                text = "Close"
                setOnClickListener { destroyAd(); handleAdDismissed(listener, request) }
            })
            feedbackListener?.let { feedback ->
                buttons.addView(Button(activity).apply { text = "Feedback"; setOnClickListener(feedback) })
            }
            val screen = FrameLayout(activity).apply {
                addView(content, FrameLayout.LayoutParams(-1, -1))
                addView(buttons, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
            }
            adView = screen
            activity.addContentView(screen, ViewGroup.LayoutParams(-1, -1))
            handleAdImpression(listener, request)
        }
    }
}

/** Hands MSPManager a stand-in adapter for each of [networks]. */
class StandInAdapterProvider(
    private val networks: Set<AdNetwork> = AdNetwork.entries.toSet(),
    private val latencyMs: Map<AdNetwork, Long> = emptyMap(),
) : AdNetworkAdapterProvider {
    override fun getAdNetworkAdapter(adNetwork: AdNetwork): AdNetworkAdapter? =
        if (adNetwork in networks) StandInAdNetworkAdapter(adNetwork, latencyMs[adNetwork] ?: 0) else null
}

/** The app's bidders: DefaultBidder for every network, the stand-in server for "msp". */
class StandInBidderProvider : BidderProvider {
    override fun getBidder(bidderInfo: BidderInfo): Bidder =
        if (bidderInfo.name.equals("msp", ignoreCase = true)) MspServerBidder(bidderInfo) else DefaultBidder(bidderInfo)
}

/**
 * Stand-in for the SDK's own auction server: the network that wins there is the one the request's
 * test parameter "ad_network" names (msp_nova, msp_fb, ...); without one the server has no fill.
 */
private class MspServerBidder(private val bidderInfo: BidderInfo) : Bidder(bidderInfo) {
    override fun requestBid(adRequest: AdRequest, bidListener: AuctionBidListener, adListener: AdListener) {
        val network = (adRequest.testParams["ad_network"] as? String)?.removePrefix("msp_")
            ?.let { if (it == "fb") AdNetwork.Facebook.name else it }
        if (network == null) {
            bidListener.onError("msp server: no fill")
        } else {
            DefaultBidder(bidderInfo.copy(name = network)).requestBid(adRequest, bidListener, adListener)
        }
    }
}
