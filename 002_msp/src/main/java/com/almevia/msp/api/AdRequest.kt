/*
 * Bundles every parameter of one ad load into an immutable value, built through a fluent Builder
 * that takes the format at construction. Each Builder setter stores one field and returns the same
 * Builder so that calls can chain. build() then passes the current fields into a new AdRequest. A
 * placement must be set before build(), while every other field defaults to an empty map, null or
 * false.
 */
package com.almevia.msp.api

data class AdRequest(val customParams: Map<String, Any>,
                     val geo: Geo?,
                     val context: Any?,
                     val adaptiveBannerSize: AdSize?,
                     val adSize: AdSize?,
                     val placementId: String,
                     val adFormat: AdFormat,
                     val isCacheSupported: Boolean,
                     val testParams: Map<String, Any>) {

    /**
     * adFormat has no setter, so one Builder always produces requests of a single format.
     */
    class Builder(val adFormat: AdFormat) {
        private var customParams: MutableMap<String, Any> = mutableMapOf()
        private var geo: Geo? = null
        private var context: Any? = null
        private var adaptiveBannerSize: AdSize? = null
        private var adSize: AdSize? = null
        /**
         * Stays uninitialized until setPlacement is called, and reading it in build() before then
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var placementId: String
        private var isCacheSupported: Boolean = false
        private var testParams: MutableMap<String, Any> = mutableMapOf()

        /**
         * Adds or overwrites one key in the current map, including a map installed earlier by
         * setCustomParams.
         */
        fun addCustomParam(key: String, value: Any): Builder {
            customParams[key] = value
            return this
        }

        fun setCustomParams(params: Map<String, Any>): Builder {
            // Replaces every parameter added so far with a mutable copy of the input, so later
            // changes to the caller's map do not reach the builder.
            this.customParams = params.toMutableMap()
            return this
        }

        fun setGeoLocation(geo: Geo): Builder {
            this.geo = geo
            return this
        }

        fun setContext(context: Any): Builder {
            this.context = context
            return this
        }

        fun setAdaptiveBannerSize(adSize: AdSize): Builder {
            this.adaptiveBannerSize = adSize
            return this
        }

        fun setAdSize(adSize: AdSize): Builder {
            this.adSize = adSize
            return this
        }

        fun setPlacement(placementId: String): Builder {
            this.placementId = placementId
            return this
        }

        fun setIsCacheSupported(isCacheSupported: Boolean): Builder {
            this.isCacheSupported = isCacheSupported
            return this
        }

        fun setTestParams(testParams: Map<String, Any>): Builder {
            // Copies the input the same way as setCustomParams, replacing any earlier test
            // parameters.
            this.testParams = testParams.toMutableMap()
            return this
        }

        fun build(): AdRequest {
            // Copies, so later builder calls leave this request unchanged.
            return AdRequest(
                customParams.toMap(),
                geo,
                context,
                adaptiveBannerSize,
                adSize,
                placementId,
                adFormat,
                isCacheSupported,
                testParams.toMap()
            )
        }
    }
}
