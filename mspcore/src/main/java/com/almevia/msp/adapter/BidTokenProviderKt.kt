@file:JvmName("BidTokenProviderKt")

package com.almevia.msp.adapter

import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Fetches a bid token asynchronously for the given [AdRequest].
 *
 * This function converts the callback-based [fetch] method into a suspending function.
 *
 * Example usage:
 *
 * ```
 * lifecycleScope.launch {
 *     try {
 *         val token = bidTokenProvider.fetchAsync(adRequest)
 *         // Use the bid token
 *     } catch (e: Exception) {
 *         // Handle errors
 *     }
 * }
 * ```
 *
 * @receiver A [BidTokenProvider] implementation that generates the token.
 * @param adRequest The ad request for which the bid token should be fetched.
 * @return The fetched bid token as a [String].
 */
suspend fun BidTokenProvider.fetchAsync(adRequest: AdRequest): String =
    suspendCancellableCoroutine { cont ->
        Logger.verbose("${this.javaClass.simpleName} start to fetch bid token")
        // If the provider never calls back, this suspends until the caller is cancelled, and
        // cancelling does not stop the fetch.
        fetch(adRequest) { token ->
            Logger.verbose("${this.javaClass.simpleName} bid token received: $token")
            // A second callback would resume twice and throw IllegalStateException.
            cont.resume(token)
        }
    }
