/*
 * Holds integer org and app ids plus an ad config kept as a string.
 */
package com.almevia.msp.auction

data class AdConfigSettings(
    val org_id: Int,
    val app_id: Int,
    val ad_config: String
)
