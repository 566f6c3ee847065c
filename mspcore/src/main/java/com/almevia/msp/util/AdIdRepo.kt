/*
 * Keeps the advertising ID in a volatile, process-wide field so that later calls skip the lookup.
 * The lookup runs on the IO dispatcher with the application context and ignores the
 * limit-ad-tracking flag.
 */
package com.almevia.msp.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AdIdRepo {
    @Volatile internal var cache: String? = null
    private const val ZERO = "00000000-0000-0000-0000-000000000000"

    suspend fun get(context: Context): String {
        cache?.let { return it }
        // Using the application context keeps the caller's context out of the IO block.
        val appCtx = context.applicationContext
        return withContext(Dispatchers.IO) {
            // Only a real ID is cached; failures and blank IDs fall back to ZERO
            runCatching {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appCtx)
                // The fallback is never stored, so the next call queries again.
                val id = info?.id?.takeIf { it.isNotBlank() } ?: ZERO
                if (id != ZERO) cache = id
                id
            }.getOrDefault(ZERO)
        }
    }
}
