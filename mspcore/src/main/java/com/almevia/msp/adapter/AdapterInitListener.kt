/*
 * Called by each adapter once its initialization has finished.
 */
package com.almevia.msp.adapter

interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, adapterInitStatus: AdapterInitStatus, message: String)
}
