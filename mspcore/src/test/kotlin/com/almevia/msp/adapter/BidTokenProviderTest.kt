/*
 * Checks that fetchAsync suspends until a callback-style BidTokenProvider answers from another
 * thread, and returns the token it was called back with.
 */
package com.almevia.msp.adapter

import com.almevia.msp.api.AdRequest
import com.almevia.msp.request
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BidTokenProviderTest {
    @Test
    fun fetchAsyncResumesWithTheTokenTheProviderCallsBackWith() {
        val provider = object : BidTokenProvider {
            override fun fetch(adRequest: AdRequest, onComplete: (bidToken: String) -> Unit) {
                // Answers after 100 ms on a new thread, so the token arrives only after fetchAsync
                // has waited.
                Thread { Thread.sleep(100); onComplete("token-${adRequest.placementId}") }.start()
            }
        }
        assertEquals("token-feed", runBlocking { provider.fetchAsync(request("feed")) })
    }
}
