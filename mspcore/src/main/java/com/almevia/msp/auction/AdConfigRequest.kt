package com.almevia.msp.auction

/**
 * Represents a request to fetch an ad configuration.
 *
 * @property app_id The application ID.
 * @property org_id The organization ID.
 * @property token The Prebid API key.
 */
data class AdConfigRequest(
    val app_id: Int,
    val org_id: Int,
    val token: String
)
