/*
 * Wraps a network's banner view object as an MSPAd and hands the given AdNetworkAdapter to the
 * MSPAd base.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.AdNetworkAdapter

class BannerAdView(val adView: Any, adNetworkAdapter: AdNetworkAdapter): MSPAd(adNetworkAdapter)
