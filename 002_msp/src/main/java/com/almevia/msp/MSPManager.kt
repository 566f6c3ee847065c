/*
 * Starts every available ad network adapter and tells the caller once all of them have finished.
 * Callers must set adNetworkAdapterProvider before calling init. A single listener is shared by
 * every adapter and counts down one completion per callback.
 */
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.util.Logger

object MSPManager {
    /**
     * Settable from outside and read by no code in this object.
     */
    var bidLoaderProvider: BidLoaderProvider? = null

    /**
     * When this is null, init does nothing and the caller's listener is never called.
     */
    var adNetworkAdapterProvider: AdNetworkAdapterProvider? = null

    fun init(initParams: InitializationParameters, sdkInitListener: MSPInitListener, context: Any? = null) {
        adNetworkAdapterProvider?.let {
            val adNetworks = arrayOf(AdNetwork.Google, AdNetwork.Prebid, AdNetwork.Facebook, AdNetwork.Nova)
            // Example: with a count of 3, the third onComplete call brings the counter from 1 to 0
            // and reports SUCCESS. The adapters' own status is only logged.
            var numWaitingForCallbacks = it.getAdNetworkAdaptersCount()
            // One shared listener reports success once every adapter has called back
            val adapterInitListeners = object : AdapterInitListener {
                override fun onComplete(
                    adNetwork: AdNetwork,
                    adapterInitStatus: AdapterInitStatus,
                    message: String
                ) {
                    Logger.info("adapter ${adNetwork} is initialized: ${adapterInitStatus.message}")
                    if (--numWaitingForCallbacks == 0) {
                        sdkInitListener.onComplete(MSPInitStatus.SUCCESS, MSPInitStatus.SUCCESS.message)
                    }
                }
            }
            // The listener and counter are set up before this loop because an adapter may call
            // onComplete from inside initialize. A network with no adapter returned is skipped.
            adNetworks.forEach {
                val adNetworkAdapter = MSPManager.adNetworkAdapterProvider?.getAdNetworkAdapter(it)
                adNetworkAdapter?.initialize(initParams, adapterInitListeners, context)
            }
        }
    }
}
