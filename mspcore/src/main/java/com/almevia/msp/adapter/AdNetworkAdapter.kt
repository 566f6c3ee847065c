/*
 * Base for per-network adapters that load a creative, stamp the loaded ad and route its events to
 * listeners and the tracker. loadAdCreative saves the request, bid response and bidder info that
 * later tracking and adInfo stamping read, so these stay null if an override never calls it.
 * handleAdLoaded then records the ad, caches it under the bidder placement and reports an auction
 * bid. Event and tracking calls quietly do nothing before an ad is loaded or when the manager has
 * no tracker.
 */
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.mes.protos.ErrorCode
import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBid
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import com.almevia.msp.util.MesTrackerExt
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import com.almevia.msp.AdCache

abstract class AdNetworkAdapter {
    data class Metadata(val sdkVersion: String)

    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        // Do nothing
    }

    abstract val adNetworkName: String
    abstract val adNetwork: AdNetwork
    open val metadata: Metadata? = null

    /**
     * Set only by handleAdLoaded, and the hide, report, get-ad, click, dismiss and impression
     * paths all skip their work while it is null.
     */
    protected var mspAd: MSPAd? = null

    /**
     * Used for hide, report, get-ad and load tracking, while click and impression use the request
     * passed to them instead.
     */
    private var adRequest: AdRequest? = null
    protected var bidResponse: BidResponse? = null
    private var bidderInfo: BidderInfo? = null

    /**
     * The base adapter never reports its ad invalid, and subclasses can override this.
     */
    open fun isAdInvalid(): Boolean {
        return false
    }

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        this.adRequest = adRequest
        this.bidResponse = bidResponse
        this.bidderInfo = bidderInfo
    }

    open fun sendHideAdEvent(
        reason: String,
        areaScreenshot: ByteArray?,
        fullScreenshot: ByteArray?
    ) {
        // Both a loaded ad and a tracker are needed, otherwise the hide event is dropped.
        mspAd?.let { ad ->
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackAdHide(
                        adRequest,
                        bidResponse,
                        ad,
                        reason,
                        areaScreenshot,
                        fullScreenshot
                    )
                }
            }
        }
    }


    open fun sendReportAdEvent(
        reason: String,
        description: String?,
        areaScreenshot: ByteArray?,
        fullScreenshot: ByteArray?
    ) {
        mspAd?.let { ad ->
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackAdReport(
                        adRequest,
                        bidResponse,
                        ad,
                        reason,
                        description,
                        areaScreenshot,
                        fullScreenshot
                    )
                }
            }
        }
    }


    /**
     * Tracks a get-ad with the success code, and only once an ad has been loaded.
     */
    fun trackGetAdSuccessEvent() {
        mspAd?.let { ad ->
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackGetAd(
                        adRequest,
                        bidResponse,
                        ad,
                        ErrorCode.ERROR_CODE_SUCCESS,
                    )
                }
            }
        }
    }


    abstract fun destroyAd()
    abstract fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any)

    fun trackLoadAdSuccessEvent(latency: Int, loadFromCache: Boolean) {
        // Keyed on adRequest rather than mspAd, so after loadAdCreative a load success can be
        // tracked with a null ad.
        adRequest?.let { request ->
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackLoadAd(
                        request,
                        bidResponse,
                        mspAd,
                        latency,
                        ErrorCode.ERROR_CODE_SUCCESS, loadFromCache
                    )
                }
            }
        }
    }

    fun handleAdLoadError(
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
        error: String
    ) {
        // Only forwards the message to the auction listener, and nothing is cached or tracked.
        auctionBidListener.onError(error)
    }
    private fun replaceMacroAuctionPrice(url: String?, price: Double): String? {
        // Replaces the literal ${AUCTION_PRICE} macro with the Double's string, so
        // "p=${AUCTION_PRICE}" with 2.0 becomes "p=2.0", and a null URL stays null and leaves its
        // adInfo key unset.
        return url?.replace("\${AUCTION_PRICE}", price.toString())
    }

    fun handleAdLoaded(
        ad: MSPAd,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
        adNetworkPlacementId: String,
        price: Double
    ) {
        // Stored first so the later event handlers and tracking find this ad.
        this.mspAd = ad

        mspAd?.let {

            it.adInfo["networkName"] = adNetworkName
            it.adInfo["networkAdUnitId"] = adNetworkPlacementId
            // When there is no winning bid, the creative ID falls back to "unknown".
            it.adInfo["networkCreativeId"] = bidResponse?.winningBid?.crid ?: "unknown"

            replaceMacroAuctionPrice(bidResponse?.winningBid?.nurl, price)?.let { authedNurl ->
                it.adInfo["nurl"] = authedNurl
            }
            replaceMacroAuctionPrice(bidResponse?.winningBid?.burl, price)?.let { authedBurl ->
                it.adInfo["burl"] = authedBurl
            }
            it.adInfo["client_bidder"] = bidderInfo?.name ?: ""



            it.adInfo["adnetwork_placement_id"] = adNetworkPlacementId
            it.adInfo["ad_loaded_at"] = System.currentTimeMillis()
            // The bid reported below reads the price back from adInfo with a Double cast, so the
            // value written here is the one reported.
            it.adInfo["price"] = price
        }



        Logger.verbose("[Adapter: Base] Save Ad to cache: bidderPlacementId: $bidderPlacementId")
        // Cached under the bidder placement, not the network's ID, and this replaces any earlier
        // ad for that key.
        AdCache.saveAd(bidderPlacementId, ad)

        // Success is signalled only after caching, so the listener can already fetch the ad from
        // AdCache.
        auctionBidListener.onSuccess(
            AuctionBid(
                "msp",
                bidderPlacementId,
                (ad.adInfo["price"] as Double),
                false,
            )
        )
    }


    fun handleAdClicked(
        listener: AdListener,
        adRequest: AdRequest
    ) {
        // The listener hears the click before tracking, and neither happens if no ad is loaded.
        mspAd?.let { ad ->
            listener.onAdClicked(ad)
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackAdClick(adRequest, bidResponse, ad)
                }
            }
        }
    }


    fun handleAdDismissed(
        listener: AdListener,
        adRequest: AdRequest
    ) {
        // Only the listener is notified, and dismissals are not sent to the tracker.
        mspAd?.let { ad ->
            listener.onAdDismissed(ad)

        }
    }

    fun handleAdImpression(
        listener: AdListener,
        adRequest: AdRequest
    ) {
        // The listener is called first, then the impression is tracked against the given request.
        mspAd?.let { ad ->
            listener.onAdImpression(ad)
            MSPManager.mesTracker?.let { tracker ->
                with(MesTrackerExt) {
                    tracker.trackAdImpression(adRequest, bidResponse, ad)
                }
            }
        }
    }
}
