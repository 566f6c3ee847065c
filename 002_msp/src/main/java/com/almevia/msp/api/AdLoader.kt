/*
 * Loads an ad for a placement in two stages: an optional cache check, then a bid request whose
 * winning network picks the adapter that fetches the creative. Results reach the caller only
 * through the supplied AdListener, so if bidding is asynchronous, loadAd returns before any
 * callback fires. Each call overwrites the bidLoader and adNetworkAdapter fields, so they hold
 * only the most recent call's objects.
 */
package com.almevia.msp.api

import com.almevia.msp.AdCache
import com.almevia.msp.BidListener
import com.almevia.msp.BidLoader
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.util.Logger

class AdLoader {

    var bidLoader: BidLoader? = null
    var adNetworkAdapter: AdNetworkAdapter? = null

    fun loadAd(placementId: String, adListener: AdListener, context: Any, adRequest: AdRequest) {
        val startTime = System.currentTimeMillis()
        if (adRequest.isCacheSupported) {
            // A cache hit ends the load at once, and the listener receives the request's
            // placementId rather than the ad object or the method's own argument.
            val ad = AdCache.peakAd(placementId)
            if (ad != null) {
                adListener.onAdLoaded(adRequest.placementId)
                return
            } else {
                val endTime = System.currentTimeMillis()
                val totalTime = endTime - startTime
                Logger.info("loadAd() time latency: $totalTime ms")
            }
        }

        // With no provider set, bidLoader becomes null, the safe call below skips the bid, and the
        // listener is never notified.
        bidLoader = MSPManager.bidLoaderProvider?.getBidLoader()

        Logger.info("Sending bid request.... $placementId")
        bidLoader?.loadBid(placementId, mapOf(), object : BidListener {
                override fun onBidResponse(bidResponse: Any, adNetwork: AdNetwork) {
                    Logger.info("Received bid response and loading creative .... $placementId. winner network: $adNetwork")
                    adNetworkAdapter = MSPManager.adNetworkAdapterProvider?.getAdNetworkAdapter(adNetwork)
                    // A winning network with no registered adapter is reported through onError
                    // instead of loading a creative.
                    adNetworkAdapter?.loadAdCreative(bidResponse, adListener, context, adRequest) ?: run {
                        adListener.onError("adNetwork Adapter is null for network: $adNetwork")
                        Logger.info("adNetwork Adapter is null for network: $adNetwork")
                    }
                }

                override fun onError(msg: String) {
                    adListener.onError("bid error: $msg")
                    Logger.info("bid error: $msg")
                }
            }, adRequest)
        // Measures only until loadBid returns, which includes the creative load only if bidding
        // and loading complete synchronously.
        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        Logger.info("loadAd() time latency: $totalTime ms")
    }
}
