/*
 * One bidder's offer: its name, placement, eCPM price and cache origin.
 */
package com.almevia.msp.auction

data class AuctionBid(
    val bidderName: String,
    val bidderPlacementId: String,
    val ecpm: Double,
    val fromCache: Boolean,
)
