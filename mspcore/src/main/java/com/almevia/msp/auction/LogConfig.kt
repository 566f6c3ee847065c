/*
 * Read-only logging settings: ids, a sample rate and an msp id whitelist.
 */
package com.almevia.msp.auction

data class LogConfig(
    val org_id: Int,
    val app_id: Int,
    val log_sample_rate: Double,
    val msp_id_whitelist: List<String>
)
