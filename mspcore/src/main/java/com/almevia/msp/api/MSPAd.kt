/*
 * MSPAd wraps an ad network adapter and forwards destroy, hide, report and tracking calls to it
 * unchanged. Subclasses reach the same adapter through the protected property.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.AdNetworkAdapter

abstract class MSPAd(
    protected val adNetworkAdapter: AdNetworkAdapter
) {
    val adInfo: MutableMap<String, Any> = mutableMapOf()
    /**
     * This is read once at construction, so later changes in the adapter's state are not reflected
     * here.
     */
    val isInvalid: Boolean = adNetworkAdapter.isAdInvalid()

    fun destroy() {
        adNetworkAdapter.destroyAd()
    }

    /**
     * Screenshots are optional and default to null; they are passed to the adapter as given.
     */
    fun sendHideAdEvent(
        reason: String,
        areaScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null
    ) {
        adNetworkAdapter.sendHideAdEvent(reason, areaScreenshot, fullScreenshot)
    }

    fun sendReportAdEvent(
        reason: String,
        description: String? = null,
        areaScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null
    ) {
        adNetworkAdapter.sendReportAdEvent(reason, description, areaScreenshot, fullScreenshot)
    }

    /**************************************************************************
     *
     * For internal use, do not call from outside.
     *
     **************************************************************************/

    internal fun trackGetAdSuccessEvent() {
        adNetworkAdapter.trackGetAdSuccessEvent()
    }

    internal fun trackLoadAdSuccessEvent(latency: Int, loadFromCache: Boolean) {
        adNetworkAdapter.trackLoadAdSuccessEvent(latency, loadFromCache)
    }
}
