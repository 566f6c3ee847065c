/*
 * Describes one auction placement read from JSON: its id, an auction timeout defaulting to 30000,
 * and its bidders.
 */
package com.almevia.msp.auction

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Placement(@SerialName("placement_id") val placementId: String,
                     @SerialName("auction_timeout") val auctionTimeout: Int = 30000,
                     val bidders: List<BidderInfo>)
