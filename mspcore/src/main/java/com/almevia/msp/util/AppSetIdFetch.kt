package com.almevia.msp.util

import android.content.Context
import com.google.android.gms.appset.AppSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

@Suppress("DynamicTimeout")
internal suspend fun fetchAppSetId(appCtx: Context): String {
    val id = runCatching {
        AppSet.getClient(appCtx).appSetIdInfo.await().id
            .takeIf { it.isNotBlank() } ?: "00000000-0000-0000-0000-000000000000"
    }.onFailure { if (it is CancellationException) throw it }
        .getOrDefault("00000000-0000-0000-0000-000000000000")
    // Cancellation goes on to the caller. Other failures and blank IDs return the fallback but
    // leave AppSetIdRepo.cache unchanged.
    if (id != "00000000-0000-0000-0000-000000000000") {
        AppSetIdRepo.cache = id
    }
    return id
}
