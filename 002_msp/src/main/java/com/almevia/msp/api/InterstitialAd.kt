/*
 * Ad base whose subclasses implement show, given the Activity to display into.
 */
package com.almevia.msp.api

import android.app.Activity
import com.almevia.msp.adapter.AdNetworkAdapter

abstract class InterstitialAd(adNetworkAdapter: AdNetworkAdapter) : MSPAd(adNetworkAdapter) {

    abstract fun show(activity: Activity)
}
