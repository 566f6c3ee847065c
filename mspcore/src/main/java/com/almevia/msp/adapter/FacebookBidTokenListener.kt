/*
 * Receives the Facebook bid token once fetching completes.
 */
package com.almevia.msp.adapter

interface FacebookBidTokenListener {
    fun onComplete(bidToken: String)
}
