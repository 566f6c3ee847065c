package com.almevia.msp.auction

/**
 * 内部 Bidder 出价结果。
 */
internal data class BidResult(
    val bid: AuctionBid?,
    val bidderName: String,
    val bidderPlacementId: String,
    val latencyMs: Int
)
