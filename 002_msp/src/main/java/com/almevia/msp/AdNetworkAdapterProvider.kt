/*
 * Looks up the adapter for a given ad network and reports how many adapters exist.
 */
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter

interface AdNetworkAdapterProvider {
    fun getAdNetworkAdapter(adNetwork: AdNetwork): AdNetworkAdapter?

    fun getAdNetworkAdaptersCount(): Int
}
