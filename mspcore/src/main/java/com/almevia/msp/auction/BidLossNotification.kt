package com.almevia.msp.auction

/**
 * 竞价失败通知（Loss Notification）的数据结构。
 */
data class BidLossNotification(
    val winnerBidderName: String,            // 胜者网络名称
    val winnerPrice: Float,                  // 胜者出价
    val topLosingBidderPlacementId: String   // 出价最高的落败者的广告位 ID
)
