/*
 * Bundles one ad request's placement, format, sizes, optional geo, and custom and test parameters
 * into a single immutable value.
 */
package com.almevia.msp.util

import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.Geo

/**
 * Callers may omit org, app and uuid, since each has a default.
 */
internal data class MESAdRequest(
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
    )
