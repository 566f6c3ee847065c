/*
 * Reads the advertising ID on the IO dispatcher. It returns null when the user limits ad tracking
 * or when the lookup throws.
 */
@file:JvmName("AdIdKt")

package com.almevia.msp.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAdvertisingId(context: Context): String? = withContext(Dispatchers.IO) {
    try {
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        return@withContext if (!adInfo.isLimitAdTrackingEnabled) {
            adInfo.id
        } else {
            null
        }
    } catch (e: Exception) {
        // Every exception is printed and turned into null rather than rethrown.
        e.printStackTrace()
        return@withContext null
    }
}
