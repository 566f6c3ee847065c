/*
 * Fetches Google query info for an ad request through a listener.
 */
package com.almevia.msp.adapter

import com.almevia.msp.api.AdRequest

interface GoogleQueryInfoFetcher {
    fun fetch(completeListener: GoogleQueryInfoListener, adRequest: AdRequest)
}
