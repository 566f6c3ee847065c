/*
 * Maps bidder settings to a Bidder, or returns null when none applies.
 */
package com.almevia.msp.auction

interface BidderProvider {
    fun getBidder(bidderInfo: BidderInfo): Bidder?
}
