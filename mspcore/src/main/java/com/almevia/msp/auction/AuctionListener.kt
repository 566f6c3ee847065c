/*
 * Receives the auction outcome: the winning bid or an error message.
 */
package com.almevia.msp.auction

interface AuctionListener {
    fun onSuccess(winningBid: AuctionBid)

    fun onError(error: String)
}
