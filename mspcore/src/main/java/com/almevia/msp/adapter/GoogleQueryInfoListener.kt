/*
 * Receives the Google query info once fetching completes.
 */
package com.almevia.msp.adapter

interface GoogleQueryInfoListener {
    fun onComplete(queryInfo: String)
}
