/*
 * Serializable ad settings for one app bundle and its placements.
 */
package com.almevia.msp.auction

import kotlinx.serialization.Serializable

@Serializable
data class AdConfig(
    val orgId: Int,
    val appId: Int,
    val bundle: String,
    val placements: List<Placement>
)
