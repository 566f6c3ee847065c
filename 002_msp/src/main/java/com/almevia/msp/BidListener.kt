/*
 * Receives a bid response tagged with its network, or an error message.
 */
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork

interface BidListener {
    fun onBidResponse(bidResponse: Any, adNetwork: AdNetwork)

    fun onError(msg: String)
}
