/*
 * Serializable placement carrying its bidders; placement_id and auction_timeout are the serialized
 * names of its camelCase properties.
 */
package com.almevia.msp.auction

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Placement(
    @SerialName("placement_id") val placementId: String,
    @SerialName("auction_timeout") val auctionTimeout: Int,
    val bidders: List<BidderInfo>
)
