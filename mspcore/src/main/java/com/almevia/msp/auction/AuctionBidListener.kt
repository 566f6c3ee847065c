/*
 * Receives one bidder's outcome: a bid on success or an error message.
 */
package com.almevia.msp.auction

interface AuctionBidListener {
    fun onSuccess(bid: AuctionBid)

    fun onError(error: String)
}
