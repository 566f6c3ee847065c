/*
 * Base for bid loaders that are given the Google query-info fetcher and Facebook bid-token
 * provider when built.
 */
package com.almevia.msp

import com.almevia.msp.adapter.FacebookBidTokenProvider
import com.almevia.msp.adapter.GoogleQueryInfoFetcher
import com.almevia.msp.api.AdRequest

abstract class BidLoader(
    val googleQueryInfoFetcher: GoogleQueryInfoFetcher,
    val facebookBidTokenProvider: FacebookBidTokenProvider
) {
    /**
     * Reports the outcome of a bid for a placement through the given listener, not as a return
     * value.
     */
    abstract fun loadBid(
        placementId: String,
        adParams: Map<String, Any>,
        bidListener: BidListener,
        adRequest: AdRequest
    )
}
