/*
 * Runs a concurrent auction across bidders and reports the highest-priced successful bid, or an
 * error with merged load info, through an AuctionListener. startAuction starts one async job per
 * bidder on the IO dispatcher, each bounded by the timeout in milliseconds. fetchBid turns a cache
 * lookup or a bidder callback into one suspended result, and safeResume makes sure only the first
 * result resumes it. The cacheOnly flag chooses between answering only from AdCache and asking
 * bidders for fresh bids when the cache holds nothing for a placement.
 */
package com.almevia.msp.auction

import com.almevia.msp.AdCache
import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch

/**
 * The timeout is applied to each bidder separately, in milliseconds; since the jobs run at the
 * same time, the slowest bidder decides when the listener is called.
 */
class Auction(
    private val bidders: List<Bidder>,
    private val adRequest: AdRequest?,
    private val cacheOnly: Boolean,
    private val timeout: Int
) {

    /**
     * Returns at once; onSuccess or onError is called later on a background thread, after every
     * bidder has answered or timed out.
     */
    fun startAuction(auctionListener: AuctionListener, adListener: AdListener?) {
        Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] started. auction_timeout: $timeout")
        // A new scope is made on each call and not kept, so no caller lifecycle is tied to the
        // auction.
        CoroutineScope(Dispatchers.IO).launch {
            val bidDeferreds = bidders.map { bidder ->
                async {
                    var bidResult: AuctionBid? = null
                    val startTime = System.currentTimeMillis()

                    // A bidder that does not answer in time contributes no bid
                    withTimeoutOrNull(timeout.toLong()) {
                        bidResult = fetchBid(bidder, adListener, cacheOnly)
                    }

                    // Measured whether or not a bid arrived, so a bidder that timed out records
                    // roughly the full timeout.
                    val latency = (System.currentTimeMillis() - startTime).toInt()
                    Logger.info("[Auction: get BidResult from. bidder: ${bidder.name}, bidder placement: ${bidder.bidderPlacementId}, latency in ms: $latency")
                    return@async BidResult(bidResult, bidder.name, bidder.bidderPlacementId, latency)
                }
            }

            // Waits for every bidder job; results keep the order of the bidders list.
            val bidResults = bidDeferreds.awaitAll()
            // Keys look like "BidderA:p1" mapped to e.g. 120 ms; two bidders with the same name
            // and placement share a key and the later one wins.
            val auctionBidderLatency = mutableMapOf<String, Int>().apply {
                bidResults.forEach { bidResult ->
                    val key = "${bidResult.bidderName}:${bidResult.bidderPlacementId}"
                    put(key, bidResult.latencyMs)
                }
            }
            // Only timed-out bidders are dropped here; failed bids stay so their loadInfo can be
            // merged if nobody wins.
            val bidderBids = bidResults.mapNotNull { it.bid }

            // Example: A success 2.0, B failed 3.5, C success 1.2 gives A, because B is filtered
            // out before comparing ecpm; all failed or none present gives null.
            val winningBid = bidderBids
                .filter { it.success }
                .maxByOrNull { it.ecpm }
            winningBid?.let {
                // Keeps the winner's existing timing fields, or starts from a default
                // AdLoadTiming, and adds the latency map of all bidders.
                val timing = (it.timing ?: AdLoadTiming()).copy(auctionBidderLatency = auctionBidderLatency)
                val updatedWinningBid = it.copy(timing = timing)
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] completed. winner: (${it.bidderName}, ${it.ecpm}, ${it.bidderPlacementId})")
                auctionListener.onSuccess(updatedWinningBid)
            } ?: run {
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] completed. No winning bids")
                val bidInfos = mutableMapOf<String, Any>()

                // Maps are merged in bidder order, so a key such as request_id present in several
                // bids takes the value of the last one.
                for (bid in bidderBids) {
                    bidInfos.putAll(bid.loadInfo);
                }

                // A missing or non-String value reaches saveAdRequest as null.
                val requestId = bidInfos["request_id"]
                MSPManager.saveAdRequest(requestId as? String, adRequest)
                auctionListener.onError("No bids received", bidInfos);
            }
        }
    }

    /**
     * Resolves one bidder to an AuctionBid by one of three paths: a cached ad, a fresh request
     * through the bidder, or a failed bid with ecpm 0.0.
     */
    private suspend fun fetchBid(bidder: Bidder, adListener: AdListener?, cacheOnly: Boolean): AuctionBid =
        suspendCancellableCoroutine { continuation ->
            val isResumed = Ref.BooleanRef()
            if (!cacheOnly) {
                Logger.info("[Auction: Load Ad] Fetching bid from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
            }
            // Checked in both modes; in load mode a cached ad for the placement is used and no
            // request is sent to the bidder.
            val cachedAd = AdCache.peakAd(bidder.bidderPlacementId);
            if (!cacheOnly && cachedAd == null) {
                // If adListener is null the inner let yields null, so the elvis branch below
                // reports a failed bid; otherwise the result arrives later through the listener
                // callbacks.
                adRequest?.let {
                    adListener?.let {
                        bidder.requestBid(adRequest, object : AuctionBidListener {
                            override fun onSuccess(bid: AuctionBid) {
                                Logger.info("[Auction] Ads filled from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                                safeResume(isResumed, continuation, cacheOnly, bid)
                            }

                            override fun onError(error: String, loadInfo: Map<String, Any>) {
                                Logger.info("[Auction] Ads No fill from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                                safeResume(
                                    isResumed,
                                    continuation,
                                    cacheOnly,
                                    AuctionBid(
                                        bidderName = bidder.name,
                                        bidderPlacementId = bidder.bidderPlacementId,
                                        ecpm = 0.0,
                                        success = false,
                                        fromCache = false,
                                        loadInfo = loadInfo
                                    )
                                )
                            }
                        }, adListener)
                    }
                } ?: run {
                    Logger.info("[Auction] adRequest or adListener is null. Bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                    safeResume(
                        isResumed,
                        continuation,
                        cacheOnly,
                        AuctionBid(
                            bidderName = bidder.name,
                            bidderPlacementId = bidder.bidderPlacementId,
                            ecpm = 0.0,
                            success = false,
                            fromCache = false,
                            loadInfo = mapOf()
                        )
                    )
                }
            } else if (cachedAd != null) {
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] Ads filled from cache: ${bidder.name}. price: ${cachedAd.adInfo["price"]}. bidderPlacementId: ${bidder.bidderPlacementId}")
                // The ecpm comes from the cached ad's "price" entry; this bid sets no loadInfo.
                safeResume(
                    isResumed,
                    continuation,
                    cacheOnly,
                    AuctionBid(
                        bidderName = bidder.name,
                        bidderPlacementId = bidder.bidderPlacementId,
                        ecpm = cachedAd.adInfo["price"] as Double,
                        success = true,
                        fromCache = true
                    )
                )
            } else {
                // Reached only when cacheOnly is set and the cache has no ad for the placement.
                Logger.info("[Auction: Get Ad ] Ads missed from cache: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                safeResume(
                    isResumed,
                    continuation,
                    cacheOnly,
                    AuctionBid(
                        bidderName = bidder.name,
                        bidderPlacementId = bidder.bidderPlacementId,
                        ecpm = 0.0,
                        success = false,
                        fromCache = false,
                        loadInfo = mapOf()
                    )
                )
            }
        }

    // Resumes the continuation only once; later results are ignored
    private fun safeResume(
        isResumed: Ref.BooleanRef,
        continuation: CancellableContinuation<AuctionBid>,
        cacheOnly: Boolean,
        result: AuctionBid
    ) {
        // A second callback from the same bidder, such as onError after onSuccess, only logs a
        // warning.
        if (!isResumed.element) {
            isResumed.element = true
            continuation.resume(result)
        } else {
            Logger.warning("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] Attempted to resume continuation more than once. Ignoring.")
        }
    }
}
