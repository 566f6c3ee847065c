/*
 * A full-screen ad type built on an adapter; subclasses implement show, and the feedback listener
 * is ignored unless overridden.
 */
package com.almevia.msp.api

import android.app.Activity
import android.view.View
import com.almevia.msp.adapter.AdNetworkAdapter

abstract class InterstitialAd(adNetworkAdapter: AdNetworkAdapter) : MSPAd(adNetworkAdapter) {
    abstract fun show(activity: Activity)
    open fun setOnAdFeedbackListener(listener: View.OnClickListener) {
        // do nothing
    }
}
