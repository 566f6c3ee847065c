/*
 * Base for bid loaders that fetch a bid for a placement from request and parameters and answer
 * through a listener, holding three optional bid-token providers.
 */
package com.almevia.msp

import com.almevia.msp.adapter.BidTokenProvider
import com.almevia.msp.api.AdRequest

abstract class BidLoader(val googleQueryInfoFetcher: BidTokenProvider?,
                         val facebookBidTokenProvider: BidTokenProvider?,
                         val molocoBidTokenProvider: BidTokenProvider?
) {

    abstract fun loadBid(placementId: String, adParams: Map<String, Any>, bidListener: BidListener, adRequest: AdRequest)

}
