/*
 * Bidder settings decoded from JSON with snake_case keys; format, floor and price are optional and
 * default to null.
 */
package com.almevia.msp.auction

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BidderInfo(
    val name: String,
    @SerialName("bidder_format")
    val bidderFormat: String? = null,
    @SerialName("bidder_placement_id")
    val bidderPlacementId: String,
    val floor: Double? = null,
    val price: Double? = null,
)
