/*
 * Latency figures for one ad load; values that are not set default to -1, null or an empty map.
 */
package com.almevia.msp.auction

data class AdLoadTiming(
    val auctionBidderLatency: Map<String, Int> = emptyMap(),
    val s2sBidTokenLatency: Map<String, Int>? = null,
    val s2sBidRequestLatency: Int = -1,
    val s2sAdLoadLatency: Int = -1
)
