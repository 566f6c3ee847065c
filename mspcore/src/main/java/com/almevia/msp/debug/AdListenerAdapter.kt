/*
 * Base listener that logs the error, click, impression and dismiss callbacks; subclasses must
 * supply any other AdListener callbacks.
 */
package com.almevia.msp.debug

import com.almevia.msp.api.AdListener
import com.almevia.msp.api.MSPAd
import com.almevia.msp.util.Logger

abstract class AdListenerAdapter : AdListener {
    override fun onError(msg: String) {
        Logger.info("[MainActivity] Ads loading error: $msg")
    }

    override fun onAdClicked(ad: MSPAd) {
        Logger.info("[MainActivity]. Ad clicked. info: ${ad.adInfo}")
        // A click also sends a hide event and then a report event for the same ad, each with the
        // fixed reason click bait ads.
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
