/*
 * Defines the callbacks that report an ad load's success or failure and later clicks and
 * impressions; AdLoader reports success through the placementId overload.
 */
package com.almevia.msp.api

interface AdListener {
    @Deprecated("Use onAdLoaded(placementId: String) instead")
    fun onAdLoaded(ad: MSPAd)
    fun onAdLoaded(placementId: String)
    fun onError(msg: String)
    fun onAdClicked(ad: MSPAd)
    fun onAdImpression(ad: MSPAd)
}
