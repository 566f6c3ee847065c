/*
 * Common ad base; destroy delegates to the adapter, and adInfo holds arbitrary per-ad metadata.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.AdNetworkAdapter

abstract class MSPAd(protected val adNetworkAdapter: AdNetworkAdapter){

    val adInfo = mutableMapOf<String, Any>()

    fun destroy() {
        adNetworkAdapter.destroyAd()
    }
}
