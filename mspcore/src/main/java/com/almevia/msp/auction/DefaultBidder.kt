/*
 * Resolves a bidder's name to an AdNetwork, finds that network's adapter through MSPManager, and
 * hands the ad request to the adapter's loadAdCreative. If either lookup fails, it reports an
 * error to bidListener and stops. Otherwise the listeners passed to the adapter receive the
 * results.
 */
package com.almevia.msp.auction

import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger

class DefaultBidder(private val bidderInfo: BidderInfo) : Bidder(bidderInfo) {
    /**
     * Matched once per instance against enum constant names, ignoring case; null when no constant
     * matches.
     */
    private val network =
        AdNetwork.entries.firstOrNull { it.name.equals(bidderInfo.name, ignoreCase = true) }

    override fun requestBid(
        adRequest: AdRequest,
        bidListener: AuctionBidListener,
        adListener: AdListener,
    ) {
        if (network == null) {
            Logger.info("[DefaultBidder] cannot find the ad network for bidder: ${bidderInfo.name}")
            bidListener.onError("cannot find the ad network for bidder: ${bidderInfo.name}")
            return
        }

        val adNetworkAdapter = MSPManager.adNetworkAdapterProvider?.getAdNetworkAdapter(network)
        if (adNetworkAdapter == null) {
            Logger.info("[DefaultBidder] ad network adapter is null for network: $network")
            bidListener.onError("ad network adapter is null for network: $network")
            return
        }

        // overriding the multi format to the actual format if multi-format is requested
        val newAdRequest =
            if (adRequest.adFormat == AdFormat.MULTI_FORMAT) {
                // Narrows a multi-format request by bidderFormat, ignoring case; a null or
                // unrecognised format keeps MULTI_FORMAT.
                when (bidderInfo.bidderFormat?.lowercase()) {
                    "banner" -> adRequest.copy(adFormat = AdFormat.BANNER)

                    "native" -> adRequest.copy(adFormat = AdFormat.NATIVE)

                    else -> adRequest
                }
            } else {
                adRequest
            }
        Logger.info("[Bidder: $network] send bid request for bidderPlacementId: ${bidderPlacementId}")
        // Takes the context from the original request but sends the possibly narrowed request; the
        // first argument is always null here.
        adNetworkAdapter.loadAdCreative(
            null,
            bidListener,
            adRequest.context,
            newAdRequest,
            adListener,
            bidderPlacementId,
            bidderInfo,
        )
    }
}
