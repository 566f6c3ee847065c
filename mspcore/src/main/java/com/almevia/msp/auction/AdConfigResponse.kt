/*
 * Holds a message, an integer code and nullable ad settings and log config.
 */
package com.almevia.msp.auction

data class AdConfigResponse(
    val message: String,
    val code: Int,
    val ad_config_settings: AdConfigSettings?,
    val log_config: LogConfig?
)
