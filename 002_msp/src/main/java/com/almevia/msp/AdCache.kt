/*
 * Keeps one loaded ad per placement id in a process-wide map, where saving overwrites any earlier
 * ad, peakAd only reads, and getAd removes the entry it returns.
 */
package com.almevia.msp

import com.almevia.msp.api.MSPAd

object AdCache {
    private val adCache = mutableMapOf<String, MSPAd>()

    fun peakAd(placementId: String) = adCache[placementId]

    fun getAd(placementId: String): MSPAd? = adCache.remove(placementId)

    fun saveAd(placement: String, ad: MSPAd) {
        adCache[placement] = ad
    }
}
