/*
 * Base for bidders: copies name and placement id from BidderInfo at construction, and subclasses
 * implement requestBid to report through listeners.
 */
package com.almevia.msp.auction

import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest

abstract class Bidder(bidderInfo: BidderInfo) {
    val name: String = bidderInfo.name
    val bidderPlacementId: String = bidderInfo.bidderPlacementId

    abstract fun requestBid(
        adRequest: AdRequest,
        bidListener: AuctionBidListener,
        adListener: AdListener,
    )
}
