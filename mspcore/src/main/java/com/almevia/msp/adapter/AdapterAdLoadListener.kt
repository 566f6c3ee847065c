/*
 * Notified when an adapter's ad load fails.
 */
package com.almevia.msp.adapter

interface AdapterAdLoadListener {
    fun onAdLoadedFailed(error: AdapterAdLoadError)
}
