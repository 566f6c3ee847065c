/*
 * Callback for a bid load, giving either a network-tagged response or an error message.
 */
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

interface BidListener {
    fun onBidResponse(bidResponse: BidResponse, adNetwork: AdNetwork)
    fun onError(msg: String)
}
