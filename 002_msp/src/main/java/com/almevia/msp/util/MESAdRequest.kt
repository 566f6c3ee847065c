/*
 * Holds one ad request's placement, format, sizes, geo and parameters; org, app and uuid default
 * to empty, and the send time defaults to epoch milliseconds at construction.
 */
package com.almevia.msp.util

import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.Geo

data class MESAdRequest(
    val customParams: Map<String, Any>,
    val geo: Geo?,
    val adaptiveBannerSize: AdSize?,
    val adSize: AdSize?,
    val placementId: String,
    val adFormat: AdFormat,
    val testParams: Map<String, Any>,
    val org: String = "",
    val app: String = "",
    val uuid: String = "",
    val sentRequestAtMillis: Long = System.currentTimeMillis(),
)
