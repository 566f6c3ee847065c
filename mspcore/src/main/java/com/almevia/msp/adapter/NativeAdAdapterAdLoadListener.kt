/*
 * Also receives a loaded native ad on success.
 */
package com.almevia.msp.adapter

import com.almevia.msp.api.NativeAd

interface NativeAdAdapterAdLoadListener : AdapterAdLoadListener {
    fun onNativeAdLoaded(ad: NativeAd)
}
