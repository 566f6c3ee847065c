/*
 * Runs a bid auction over a list of bidders on an IO coroutine and reports the highest-eCPM bid to
 * an AuctionListener. startAuction starts one fetchBid per bidder in parallel and puts a separate
 * timeout on each one. Bids that time out or come back null are dropped. fetchBid turns a bidder's
 * callbacks into a suspend result: it takes a bid from AdCache when a cached ad exists, or always
 * when cacheOnly is set, and otherwise asks the bidder.
 */
package com.almevia.msp.auction

import com.almevia.msp.AdCache
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class Auction(
    bidders: List<Bidder>,
    private val adRequest: AdRequest?,
    private val cacheOnly: Boolean,
    private val timeout: Int
) {
    private val bidders = bidders

    fun startAuction(auctionListener: AuctionListener, adListener: AdListener?) {
        Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] started.")
        // A new scope is made on every call and no Job is kept, so nothing here can cancel an
        // auction once it starts. Both listener callbacks run on an IO worker thread.
        CoroutineScope(Dispatchers.IO).launch {
            val bids = bidders.map { bidder ->
                async { fetchBid(bidder, adListener, cacheOnly) }
            }.map { deferredBid ->
                // Each bid is awaited with its own timeout, all in parallel
                async {
                    // The timeouts all start at about the same time, so the total wait is about
                    // one timeout. For example, three bidders with timeout 500 wait about 500 ms,
                    // not 1500. A bid that is too late gives null and is filtered out below.
                    withTimeoutOrNull(timeout.toLong()) {
                        deferredBid.await()
                    }
                }
            }.awaitAll().filterNotNull() // Remove null bids

            // If several bids have the same top ecpm, the first one in bidder order wins. An empty
            // list gives null, which takes the error path.
            val winningBid = bids.maxByOrNull { it.ecpm }
            if (winningBid != null) {
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] completed. winner: (${winningBid.bidderName}, ${winningBid.ecpm}, ${winningBid.bidderPlacementId})")
                auctionListener.onSuccess(winningBid)
            } else {
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] completed. No winning bids")
                auctionListener.onError("No bids received")
            }
        }
    }

    private suspend fun fetchBid(bidder: Bidder, adListener: AdListener?, cacheOnly: Boolean): AuctionBid? = suspendCoroutine { cont ->
        var isResumed = false

        // A continuation can only be resumed once, and a second resume throws. This flag stops a
        // bidder that calls back twice from crashing the auction.
        fun safeResume(result: AuctionBid?) {
            if (!isResumed) {
                isResumed = true
                cont.resume(result)
            } else {
                Logger.warning("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] Attempted to resume continuation more than once. Ignoring.")
            }
        }

        if (!cacheOnly) {
            Logger.info("[Auction: Load Ad] Fetching bid from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
        }
        val cachedAd = AdCache.peakAd(bidder.bidderPlacementId)
        // In load mode, a cached ad is used instead of a network request. In get mode, a cache
        // miss gives no bid and the bidder is never asked.
        if (cacheOnly || cachedAd != null) {
            if (cachedAd != null) {
                Logger.info("[Auction: ${if (cacheOnly) "Get Ad" else "Load Ad"}] Ads filled from cache: ${bidder.name}. price: ${cachedAd.adInfo["price"]}. bidderPlacementId: ${bidder.bidderPlacementId}")
                // The cached "price" must be stored as a Double, or this cast fails.
                val bid = AuctionBid(bidder.name, bidder.bidderPlacementId, cachedAd.adInfo["price"] as Double, true)
                safeResume(bid)
            } else {
                Logger.info("[Auction: Get Ad ] Ads missed from cache: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                safeResume(null)
            }
        } else {
            // The bidder is only asked when both the request and the listener are present.
            // Otherwise this bidder counts as no bid.
            if (adRequest != null && adListener != null) {
                bidder.requestBid(adRequest, object : AuctionBidListener {
                    override fun onSuccess(bid: AuctionBid) {
                        Logger.info("[Auction] Ads filled from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                        safeResume(bid)
                    }

                    override fun onError(error: String) {
                        Logger.info("[Auction] Ads No fill from bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                        safeResume(null)
                    }
                }, adListener)
            } else {
                Logger.info("[Auction] adRequest or adListener is null. Bidder: ${bidder.name}. bidderPlacementId: ${bidder.bidderPlacementId}")
                safeResume(null)
            }
        }
    }
}
