/*
 * Fetches a Facebook bid token asynchronously through a listener.
 */
package com.almevia.msp.adapter

interface FacebookBidTokenProvider {
    fun fetch(completeListener: FacebookBidTokenListener, context: Any)
}
