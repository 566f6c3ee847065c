package com.almevia.msp.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

@Suppress("DynamicTimeout")
internal fun fetchAdId(appCtx: Context): String {
    // Any exception, a null info object or a blank id all produce the same fallback value.
    val id = runCatching {
        /**
         * getAdvertisingIdInfo() blocks; keep it on a background thread
         * and ensure it is not invoked on the main thread.
         **/
        AdvertisingIdClient.getAdvertisingIdInfo(appCtx)
            ?.id
            ?.takeIf { it.isNotBlank() } ?: "00000000-0000-0000-0000-000000000000"
    }.getOrDefault("00000000-0000-0000-0000-000000000000")
    // Only a real ID is cached, so a failed fetch never overwrites a previously cached one.
    if (id != "00000000-0000-0000-0000-000000000000") {
        AdIdRepo.cache = id
    }
    return id
}
