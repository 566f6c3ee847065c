package com.almevia.msp.auction

/**
 * 单个参竞网络的出价数据。
 */
data class AuctionBid(
    val bidderName: String,           // 参竞网络名称
    val bidderPlacementId: String,    // 参竞网络的广告位 ID
    val ecpm: Double,                 // 该网络出价的 eCPM
    val fromCache: Boolean,           // 是否来自缓存
    val success: Boolean,             // 是否出价成功
    val loadInfo: Map<String, Any> = emptyMap(),  // 加载相关信息
    val timing: AdLoadTiming? = null  // 加载耗时
)
