/*
 * Holds a native ad's text assets and view objects, built by a network-specific Builder subclass.
 * The Builder's chainable setters collect values, and the NativeAd constructor copies them into
 * read-only properties, so later Builder changes do not reach an ad that is already built.
 * View-typed assets are Any? so each network can supply its own view objects. NativeAdView casts
 * them to View and calls prepareViewForInteraction after binding.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.AdNetworkAdapter

abstract class NativeAd(adNetworkAdapter: AdNetworkAdapter, builder: Builder) : MSPAd(adNetworkAdapter) {

    val title: String = builder.title
    val body: String = builder.body
    val advertiser: String = builder.advertiser
    val callToAction: String = builder.callToAction
    val optionsView: Any? = builder.optionsView
    val mediaView: Any? = builder.mediaView
    val mediaController: MediaController? = builder.mediaController

    /**
     * Starts null; nothing in this class assigns it.
     */
    var nativeAdView: Any? = null

    abstract class Builder(private val adNetworkAdapter: AdNetworkAdapter) {

        var title: String = ""
        var body: String = ""
        var advertiser: String = ""
        var callToAction: String = ""
        var optionsView: Any? = null
        var mediaView: Any? = null
        var mediaController: MediaController? = null

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun body(body: String): Builder {
            this.body = body
            return this
        }

        fun advertiser(advertiser: String): Builder {
            this.advertiser = advertiser
            return this
        }

        fun callToAction(callToAction: String): Builder {
            this.callToAction = callToAction
            return this
        }

        fun optionsView(optionsView: Any): Builder {
            this.optionsView = optionsView
            return this
        }

        fun mediaView(mediaView: Any): Builder {
            this.mediaView = mediaView
            return this
        }

        fun mediaController(mediaController: MediaController): Builder {
            this.mediaController = mediaController
            return this
        }

        /**
         * Subclasses return the concrete ad; NativeAd's constructor reads its fields from a
         * Builder.
         */
        abstract fun build(): NativeAd
    }

    abstract fun prepareViewForInteraction(nativeAdView: Any)
}
