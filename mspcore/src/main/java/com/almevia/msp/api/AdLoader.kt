/*
 * Loads ads for a placement by running a bidder auction, and later hands out the cached ad of a
 * second auction's winner, reporting load and get outcomes to the event tracker. loadAd stores the
 * request's config, builds bidders through MSPManager.bidderProvider, runs an Auction and, on a
 * winner, reads that bidder's cached ad and notifies the listener on the main thread. getAd blocks
 * its caller on another Auction, run with the third argument true, no request and no listener,
 * then takes the winner's ad from AdCache. Both paths read bidders from AdConfigManager for the
 * placement.
 */
package com.almevia.msp.api

import com.almevia.mes.protos.ErrorCode
import com.almevia.mes.protos.GetAdEvent
import com.almevia.mes.protos.RequestContext
import com.almevia.mes.protos.RequestContextExt
import com.almevia.msp.AdCache
import com.almevia.msp.MSPManager
import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.auction.Auction
import com.almevia.msp.auction.AuctionBid
import com.almevia.msp.auction.AuctionListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import com.almevia.msp.util.MesTrackerExt

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class AdLoader {
    fun loadAd(placementId: String, adListener: AdListener, adRequest: AdRequest) {
        val adLoadStartTime =  System.currentTimeMillis()
        // Runs before getAdConfig so that the config read on the next line includes what the
        // request supplied.
        AdConfigManager.setExternalAdConfigFromAdRequest(placementId, adRequest)
        val biddersInfo = AdConfigManager.getAdConfig(placementId)
        // Bidders the provider cannot build are dropped by mapNotNull; a missing config or a
        // missing provider gives an empty list instead of null.
        val bidderList = biddersInfo?.bidders?.mapNotNull { bidderInfo: BidderInfo ->
            MSPManager.bidderProvider?.getBidder(bidderInfo)
        } ?: listOf()
        Logger.info("Starting auction for placementId: $placementId. requestId: ${adRequest.uuid}")

        // Without a config the auction timeout falls back to 8000.
        Auction(bidderList, adRequest, false, biddersInfo?.auctionTimeout ?: 8000)
            .startAuction(object : AuctionListener{
                override fun onSuccess(winningBid: AuctionBid) {
                    // The ad may be null; sendLoadAdEvent then reports through the tracker instead
                    // of through the ad.
                    val ad = AdCache.peakAd(winningBid.bidderPlacementId)
                    // Latency runs from entry into loadAd to this callback: a start at 1000 and a
                    // callback at 1350 gives 350.
                    val latency = (System.currentTimeMillis() - adLoadStartTime).toInt()
                    sendLoadAdEvent(latency, adRequest, ad = ad, fromCache = winningBid.fromCache)
                    // Listener callbacks are posted to the main dispatcher, so they run on the
                    // main thread whatever thread the auction calls back on.
                    CoroutineScope(Dispatchers.Main).launch {
                        adListener.onAdLoaded(adRequest.placementId)
                    }
                }
                override fun onError(error: String) {
                    val latency = (System.currentTimeMillis() - adLoadStartTime).toInt()
                    sendLoadAdEvent(latency, adRequest, errorMessage = error)
                    CoroutineScope(Dispatchers.Main).launch {
                        adListener.onError("No winning bid from auction: $error")
                    }
                }
            }, adListener)
    }
    fun getAd(placementId: String): MSPAd? {
        // Blocks the calling thread until the auction reports success or error.
        val winnerAuctionBid = runBlocking {
            getWinnerBidFromCache(placementId)
        }
        val ad = winnerAuctionBid?.let {
            AdCache.getAd(it.bidderPlacementId)
        }
        // Null both when the auction had no winner and when AdCache holds nothing for the winner's
        // bidderPlacementId.
        if (ad == null) {
            val errorMessage = "[AdLoader: GetAd] failed to get ad from cache"
            Logger.verbose(errorMessage)
            trackGetAdFailed(placementId, errorMessage)
        } else {
            ad.trackGetAdSuccessEvent()
        }
        return ad
    }

    private suspend fun getWinnerBidFromCache(placementId: String): AuctionBid? =
        suspendCoroutine { continuation ->
            var isResumed = false

            // Resumes the continuation only once; later callbacks are ignored.
            fun safeResume(value: AuctionBid?) {
                // Resuming a continuation twice throws IllegalStateException, so a repeated
                // callback only logs a warning.
                if (!isResumed) {
                    isResumed = true
                    continuation.resume(value)
                } else {
                    Logger.warning("[AdLoader: getAd] Attempted to resume continuation more than once. Ignoring.")
                }
            }

            val biddersInfo = AdConfigManager.getAdConfig(placementId)
            val bidderList = biddersInfo?.bidders?.mapNotNull { bidderInfo: BidderInfo ->
                MSPManager.bidderProvider?.getBidder(bidderInfo)
            } ?: listOf()

            // The timeout here is fixed at 8000 and does not come from the placement config.
            Auction(bidderList, null, true, 8000)
                .startAuction(object : AuctionListener {
                    override fun onSuccess(winningBid: AuctionBid) {
                        safeResume(winningBid)
                    }

                    override fun onError(error: String) {
                        safeResume(null)
                    }
                }, null)
        }

    private fun sendLoadAdEvent(
        latency: Int,
        adRequest: AdRequest,
        ad: MSPAd? = null,
        bidResponse: BidResponse? = null,
        fromCache: Boolean = false,
        errorCode: ErrorCode = ErrorCode.ERROR_CODE_NO_FILL,
        errorMessage: String? = null
    ) {
        // A loaded ad records its own success event; every other case goes to the tracker, with
        // the error code defaulting to NO_FILL.
        if (ad != null) {
            ad.trackLoadAdSuccessEvent(
                latency = latency,
                loadFromCache = fromCache
            )
        } else {
            // Without a tracker the failure is not recorded.
            MSPManager.mesTracker?.let {
                with(MesTrackerExt) { it.trackLoadAd(
                    adRequest = adRequest,
                    bidResponse = bidResponse,
                    ad = ad,
                    latency = latency,
                    errorCode = errorCode,
                    filledFromCache = fromCache,
                    errorMessage = errorMessage
                ) }
            }
        }
    }

    private fun trackGetAdFailed(
        placementId: String,
        errorMessage: String
    ){
        // Get-ad failures are only logged when shouldLogMESEvent is set; load events in
        // sendLoadAdEvent do not check this flag.
        if (!AdConfigManager.shouldLogMESEvent) {
            return
        }
        val requestContextExt = RequestContextExt.newBuilder()
            .apply {
                setPlacementId(placementId)
                setUserId(MSPManager.mesMspUserId)
            }.build()

        val requestContext = RequestContext.newBuilder()
            .apply {
                tsMs = 0
                ext = requestContextExt
            }.build()

        MSPManager.mesTracker?.trackGetAd(
            GetAdEvent.newBuilder()
                .apply {
                    org = MSPManager.org
                    app = MSPManager.app
                    setRequestContext(requestContext)
                    errorCode = ErrorCode.ERROR_CODE_NO_FILL
                    setErrorMessage(errorMessage)
                    mspSdkVersion = "2.14.1-exampleapp-msp-migration"
                }
                .build()
        )
    }
}
