/*
 * Keeps the App Set ID in a volatile, process-wide field so that later calls skip the lookup. The
 * lookup awaits the Play services task on the IO dispatcher with the application context.
 */
package com.almevia.msp.util

import android.content.Context
import com.google.android.gms.appset.AppSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

internal object AppSetIdRepo {
    @Volatile internal var cache: String? = null
    private const val ZERO = "00000000-0000-0000-0000-000000000000"

    suspend fun get(context: Context): String? {
        cache?.let { return it }
        val appCtx = context.applicationContext
        return withContext(Dispatchers.IO) {
            // Only a real ID is cached; failures and blank IDs fall back to ZERO
            runCatching {
                // A failed task throws from await, and runCatching turns that into ZERO.
                val info = AppSet.getClient(appCtx).appSetIdInfo.await()
                val id = info.id.takeIf { it.isNotBlank() } ?: ZERO
                if (id != ZERO) cache = id
                id
            }.getOrDefault(ZERO)
        }
    }
}
