/*
 * Maps a network to its adapter, where null means no adapter.
 */
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter

interface AdNetworkAdapterProvider {
    fun getAdNetworkAdapter(adNetwork: AdNetwork): AdNetworkAdapter?
}
