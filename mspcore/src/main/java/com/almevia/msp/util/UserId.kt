/*
 * Fetches a user ID from a remote service and caches it on the device, and reads it back from the
 * cache. `initialize` must run first, because caching and reading go through `preferences`; while
 * it is null, writes are skipped and `cachedUserId` is "". `fetchAndCacheUserId` calls
 * `UserIdApi` through a lazily built Retrofit client. It stores `id_str` only when the response
 * code is 0, and returns "" on any other outcome.
 */
package com.almevia.msp.util

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UserId {

    private const val USER_ID_CACHE_KEY = "cached_user_id"
    private const val USER_ID_STR_CACHE_KEY = "cached_user_id_str"

    private var preferences: SharedPreferences? = null

    /**
     * The client is built on first use of `api`, which means on the first fetch, not at
     * `initialize`.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("msp.userid.url", "https://userid.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val api: UserIdApi by lazy {
        retrofit.create(UserIdApi::class.java)
    }

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("msp_sdk_userId", Context.MODE_PRIVATE)
    }

    suspend fun fetchAndCacheUserId(request: UserIdRequest): String {
        // The network call runs on the IO dispatcher, so callers may suspend from the main thread.
        return withContext(Dispatchers.IO) {
            try {
                val response = api.fetchUserId(request)
                // Only code 0 counts as success. Any other code is logged and yields "" without
                // touching the cache.
                if (response.code == 0) {
                    cacheUserId(response.id_str)
                    response.id_str
                } else {
                    Logger.error("Failed to fetch user ID: ${response.code} - ${response.message}")
                    ""
                }
            } catch (e: Exception) {
                // Network and parsing exceptions are turned into "", so this function returns
                // instead of throwing.
                Logger.error("Failed to fetch user ID: exception - ${e.message}")
                ""
            }
        }
    }

    // Prefers a cached numeric ID, otherwise falls back to the cached string ID.
    val cachedUserId: String get() {
        // -1 marks an absent numeric entry. For example, a stored 42 returns "42", while a missing
        // key falls through to the string entry.
        val userId = preferences?.getLong(USER_ID_CACHE_KEY, -1L)?.takeIf { it != -1L }
        return userId?.toString() ?: preferences?.getString(USER_ID_STR_CACHE_KEY, "") ?: ""
    }

    private fun cacheUserId(userId: String) {
        // `apply` persists asynchronously. Writes are limited to the string key, so the numeric
        // key keeps whatever value it already had.
        preferences?.edit()?.putString(USER_ID_STR_CACHE_KEY, userId)?.apply()
    }
}
