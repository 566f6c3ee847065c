/*
 * Base for network adapters, which initialize their SDK, load creatives from a bid response, and
 * bind native views. Subclasses call the handle methods to send events to the AdListener. The ad
 * kept by handleAdLoaded is the one later handed to click and impression callbacks, so those
 * callbacks do nothing until an ad has loaded.
 */
package com.almevia.msp.adapter

import com.almevia.msp.AdCache
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.util.Logger

abstract class AdNetworkAdapter {
    /**
     * Set only by handleAdLoaded and read by the click and impression handlers.
     */
    protected var mspAd: MSPAd? = null

    abstract fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Any? = null
    )

    abstract fun loadAdCreative(
        bidResponse: Any,
        adListener: AdListener,
        context: Any,
        adRequest: AdRequest
    )

    abstract fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any)

    abstract fun destroyAd()

    /**
     * Keeps the ad for later events, then either caches it or passes it straight to the listener.
     */
    fun handleAdLoaded(ad: MSPAd, listener: AdListener, adRequest: AdRequest) {
        mspAd = ad

        // With caching, the listener gets only the placement id and must fetch the ad from
        // AdCache, where a later load for the same placement replaces it.
        if (adRequest.isCacheSupported) {
            Logger.info("save Ad to cache: ${adRequest.placementId}")
            AdCache.saveAd(adRequest.placementId, ad)

            Logger.info("notify listener ad is loaded. placementId: ${adRequest.placementId}")
            listener.onAdLoaded(adRequest.placementId)
        } else {
            Logger.info("invoke callback onAdLoaded with ad. placementId: ${adRequest.placementId}")
            listener.onAdLoaded(ad)
        }
    }

    fun handleAdClicked(listener: AdListener, adRequest: AdRequest) {
        // Nothing is reported if no ad has been loaded yet.
        mspAd?.let {
            Logger.info("notify listener ad is clicked. placementId: ${adRequest.placementId}")
            listener.onAdClicked(it)
        }
    }

    fun handleAdImpression(listener: AdListener, adRequest: AdRequest) {
        mspAd?.let {
            Logger.info("notify listener ad is displayed. placementId: ${adRequest.placementId}")
            listener.onAdImpression(it)
        }
    }
}
