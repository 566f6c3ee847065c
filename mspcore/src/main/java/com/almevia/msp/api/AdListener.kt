package com.almevia.msp.api

/**
 * Listener interface for receiving callbacks from ad loading and interaction events.
 */
interface AdListener {

    /** Invoked when an error occurs during ad loading. */
    fun onError(msg: String)

    /** Invoked when an ad is successfully loaded. */
    fun onAdLoaded(placementId: String)

    /** Invoked when the ad is dismissed. */
    fun onAdDismissed(ad: MSPAd)

    /** Invoked when an impression is recorded. */
    fun onAdImpression(ad: MSPAd)

    /** Invoked when the ad is clicked. */
    fun onAdClicked(ad: MSPAd)
}
