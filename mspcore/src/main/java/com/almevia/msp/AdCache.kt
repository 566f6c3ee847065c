/*
 * Keeps one ad per placement key in a process-wide map, where saving a key again replaces its ad
 * and invalid ads are never returned.
 */
package com.almevia.msp

import com.almevia.msp.api.MSPAd

object AdCache {
    private val adCache: MutableMap<String, MSPAd> = mutableMapOf()

    fun peakAd(placementId: String): MSPAd? {
        val ad = adCache[placementId] ?: return null

        val invalid = ad.isInvalid
        if (invalid) {
            adCache.remove(placementId)
        }
        if (!invalid) {
            return ad
        } else {
            return null
        }
    }

    fun getAd(placementId: String): MSPAd? {
        // The entry is removed before the validity check, so taking an ad empties the slot even
        // when that ad is invalid.
        val ad = adCache.remove(placementId) ?: return null
        if (!ad.isInvalid) {
            return ad
        } else {
            return null
        }
    }

    fun saveAd(placement: String, ad: MSPAd) {
        adCache[placement] = ad
    }
}
