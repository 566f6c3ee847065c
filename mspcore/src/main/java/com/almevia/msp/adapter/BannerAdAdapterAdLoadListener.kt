/*
 * Also receives a loaded banner view on success.
 */
package com.almevia.msp.adapter

import com.almevia.msp.api.BannerAdView

interface BannerAdAdapterAdLoadListener : AdapterAdLoadListener {
    fun onBannerAdLoaded(bannerAd: BannerAdView)
}
