package com.almevia.msp.adapter

import com.almevia.msp.api.AdRequest

/**
 * Implementations must call onComplete exactly once, since fetchAsync resumes its coroutine on
 * every call.
 */
interface BidTokenProvider {
    /**
     * Fetches a bid token for the given [AdRequest] and delivers it asynchronously via [onComplete].
     *
     * @param adRequest The ad request for which the bid token should be fetched.
     * @param onComplete A callback to return the bid token as a [String]. This should be called
     * once the token generation is complete.
     */
    fun fetch(adRequest: AdRequest, onComplete: (bidToken: String) -> Unit)
}
