/*
 * Passes its adapter to MSPAd and requires each concrete subclass to implement show(activity).
 */
package com.almevia.msp.api

import android.app.Activity
import com.almevia.msp.adapter.AdNetworkAdapter

abstract class RewardedAd(adNetworkAdapter: AdNetworkAdapter) :
     MSPAd (adNetworkAdapter) {
    abstract fun show(activity: Activity)
}
