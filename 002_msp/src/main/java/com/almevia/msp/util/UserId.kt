/*
 * Fetches a user id from a remote service through Retrofit and keeps it in private
 * SharedPreferences. initialize must run before caching or reading: while preferences is null,
 * writes are skipped and reads return an empty string.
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

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://userid.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val api by lazy { retrofit.create(UserIdApi::class.java) }

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("msp_sdk_userId", Context.MODE_PRIVATE)
    }

    /**
     * Runs on the IO dispatcher and caches and returns the id only when the response code is 0.
     * Any other code, or an Exception from the call, is logged and yields an empty string instead
     * of being thrown.
     */
    suspend fun fetchAndCacheUserId(request: UserIdRequest): String {
        return withContext(Dispatchers.IO) {
            try {
                val response = api.fetchUserId(request)
                if (response.code == 0) {
                    cacheUserId(response.id_str)
                    response.id_str
                } else {
                    Logger.error("Failed to fetch user ID: ${response.code} - ${response.message}")
                    ""
                }
            } catch (e: Exception) {
                Logger.error("Failed to fetch user ID: exception - ${e.message}")
                ""
            }
        }
    }

    /**
     * A long stored under the numeric key wins unless it is the -1 default. For example, with no
     * long stored the read gives -1 and falls through to the cached string.
     */
    fun getCachedUserId(): String {
        val cachedLong = preferences?.getLong(USER_ID_CACHE_KEY, -1L)
        if (cachedLong != null && cachedLong != -1L) {
            return cachedLong.toString()
        }
        return preferences?.getString(USER_ID_STR_CACHE_KEY, "") ?: ""
    }

    private fun cacheUserId(id: String) {
        preferences?.edit()?.putString(USER_ID_STR_CACHE_KEY, id)?.apply()
    }
}
