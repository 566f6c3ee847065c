/*
 * Gives AdListener default handlers that log each event, so subclasses override only the callbacks
 * they need. An error also reports a loss to MSPManager, and a click sends hide and report events
 * for the clicked ad.
 */
package com.almevia.msp.debug

import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.MSPAd
import com.almevia.msp.util.Logger

abstract class AdListenerAdapter : AdListener {
    override fun onAdLoaded(placementId: String, loadInfo: Map<String, Any>) {
        Logger.info("[MainActivity] Ad loaded. placementId: $placementId. loadInfo: $loadInfo")
    }

    override fun onError(msg: String, loadInfo: Map<String, Any>) {
        Logger.info("[MainActivity] Ads loading error: $msg. loadInfo: $loadInfo")
        // The request id comes from loadInfo; if it is missing or not a String, an empty string is
        // passed instead of failing.
        MSPManager.notifyLoss("testWiningBid", 0.01f, loadInfo["request_id"] as? String ?: "", null)
    }

    override fun onAdClicked(ad: MSPAd) {
        Logger.info("[MainActivity]. Ad clicked. info: ${ad.adInfo}")
        ad.sendHideAdEvent("click bait ads")
        ad.sendReportAdEvent("click bait ads", "test description: click bait ads")
    }

    override fun onAdImpression(ad: MSPAd) {
        Logger.info("[MainActivity]. Ad is displayed. info: ${ad.adInfo}")
    }

    override fun onAdDismissed(ad: MSPAd) {
        Logger.info("[MainActivity]. Ad is dismissed. info: ${ad.adInfo}")
    }
}
