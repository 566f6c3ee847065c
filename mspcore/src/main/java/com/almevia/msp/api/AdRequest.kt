/*
 * AdRequest carries everything needed to ask for an ad: the format, placement, context, optional
 * sizes and location, custom and test parameters, org and app values, and a per-request id.
 * Builder collects these through chained setters, each returning the builder, and build() turns
 * them into a read-only request.
 */
package com.almevia.msp.api

import android.content.Context
import com.almevia.msp.MSPManager
import java.util.UUID

/**
 * Equality covers every constructor property, including uuid, which defaults to a new random
 * value, so two requests built with identical settings compare unequal. When the class is
 * constructed directly, org and app stay empty unless passed.
 */
data class AdRequest(
    val customParams: Map<String, Any>,
    val geo: Geo?,
    val context: Context,
    val adaptiveBannerSize: AdSize?,
    val adSize: AdSize?,
    val placementId: String,
    val adFormat: AdFormat,
    val testParams: Map<String, Any>,
    val org: String = "",
    val app: String = "",
    val uuid: String = UUID.randomUUID().toString()
) {
    class Builder(val adFormat: AdFormat) {
        private var customParams = mutableMapOf<String, Any>()
        private var geo: Geo? = null
        private lateinit var context: Context
        private var adaptiveBannerSize: AdSize? = null
        private var adSize: AdSize? = null
        private var testParams: MutableMap<String, Any> = mutableMapOf()
        private lateinit var placementId: String

        fun addCustomParam(key: String, value: Any) = apply { customParams[key] = value }
        /**
         * This replaces the whole map, so any entries added earlier with addCustomParam are
         * dropped; call it before addCustomParam when combining the two.
         */
        fun setCustomParams(params: Map<String, Any>) =
            apply { customParams = params.toMutableMap() }

        fun setGeoLocation(geo: Geo) = apply { this.geo = geo }
        fun setContext(context: Context) = apply { this.context = context }
        fun setAdaptiveBannerSize(adSize: AdSize) = apply { this.adaptiveBannerSize = adSize }
        fun setAdSize(adSize: AdSize) = apply { this.adSize = adSize }
        fun setPlacement(placementId: String) = apply { this.placementId = placementId }

        /**
         * This replaces any earlier test parameters and does not merge with them.
         */
        fun setTestParams(testParams: Map<String, Any>) =
            apply { this.testParams = testParams.toMutableMap() }

        /**
         * Throws UninitializedPropertyAccessException if setContext or setPlacement was never
         * called. org and app are read from MSPManager here, at build time. The parameter maps are
         * copied, so later builder calls leave the request unchanged.
         */
        fun build() = AdRequest(
            customParams = customParams.toMap(),
            geo = geo,
            context = context,
            adaptiveBannerSize = adaptiveBannerSize,
            adSize = adSize,
            placementId = placementId,
            adFormat = adFormat,
            testParams = testParams.toMap(),
            org = MSPManager.org,
            app = MSPManager.app
        )
    }
}
