/*
 * Holds the text and view assets of one native ad together with the network adapter handed to
 * MSPAd. A network-specific Builder subclass collects the values through chained setters, and its
 * build() must pass that builder to the NativeAd constructor, where every asset is read once into
 * a read-only property. Subclasses also decide how the finished NativeAdView is registered with
 * the network through prepareViewForInteraction.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.AdNetworkAdapter

abstract class NativeAd(
  adNetworkAdapter: AdNetworkAdapter,
  builder: Builder
) : MSPAd(adNetworkAdapter) {

  /**
   * Each property is read from the builder only during construction, so changing the builder
   * afterwards leaves this ad unchanged; text assets default to empty strings and the rest to
   * null.
   */
  val title = builder.title
  val body = builder.body
  val advertiser = builder.advertiser
  val iconUrl = builder.iconUrl
  val callToAction = builder.callToAction
  val optionsView = builder.optionsView
  val mediaView = builder.mediaView
  val mediaController = builder.mediaController

  var nativeAdView: Any? = null

  /**
   * Every setter overwrites one field and returns the same builder for chaining, so a repeated
   * call keeps the last value.
   */
  abstract class Builder(private val adNetworkAdapter: AdNetworkAdapter) {

    var title = ""
    var body = ""
    var advertiser = ""
    var iconUrl: String? = null
    var callToAction = ""
    var optionsView: Any? = null
    var mediaView: Any? = null
    var mediaController: MediaController? = null

    fun title(title: String): Builder {
      val builder = this
      builder.title = title
      return builder
    }

    fun body(body: String): Builder {
      val builder = this
      builder.body = body
      return builder
    }

    fun advertiser(advertiser: String): Builder {
      val builder = this
      builder.advertiser = advertiser
      return builder
    }

    fun iconUrl(iconUrl: String?): Builder {
      val builder = this
      builder.iconUrl = iconUrl
      return builder
    }

    fun callToAction(callToAction: String): Builder {
      val builder = this
      builder.callToAction = callToAction
      return builder
    }

    fun optionsView(optionsView: Any): Builder {
      val builder = this
      builder.optionsView = optionsView
      return builder
    }

    fun mediaView(mediaView: Any): Builder {
      val builder = this
      builder.mediaView = mediaView
      return builder
    }

    fun mediaController(mediaController: MediaController): Builder {
      this.mediaController = mediaController
      return this
    }

    abstract fun build(): NativeAd
  }

  /**
   * NativeAdView calls this as the last step of its constructor, passing itself after all text,
   * media, options and icon views are filled.
   */
  abstract fun prepareViewForInteraction(nativeAdView: Any)
}
