/*
 * Obtains a user ID when none is cached yet. A cached value ends the work at once. Otherwise, for
 * a non-negative appId, a coroutine on the main dispatcher builds a request from the init
 * parameters, the manager's ppid and the advertising ID, then fetches and caches the ID and logs
 * the outcome.
 */
package com.almevia.msp

import android.content.Context
import android.text.TextUtils
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.util.Logger
import com.almevia.msp.util.UserId
import com.almevia.msp.util.UserIdRequest
import com.almevia.msp.util.getAdvertisingId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun fetchMSPIdIfNecessary(initParams: InitializationParameters, context: Context) {
    // Check for cached User ID
    val cachedUserId = UserId.cachedUserId
    // TextUtils.isEmpty treats null and "" alike, so either one falls through to a fetch.
    if (!TextUtils.isEmpty(cachedUserId)) {
        Logger.debug("Cached User ID: $cachedUserId")
        return
    }

    // Fetch new User ID if none is cached
    initParams.appId.takeIf { it >= 0 }?.let {
        Logger.debug("No cached User ID. Fetching from server...")
        CoroutineScope(Dispatchers.Main).launch {
            // Prepare the UserIdRequest data class with the necessary fields
            val userIdRequest = UserIdRequest(
                organizationId = initParams.orgId,
                applicationId = initParams.appId,
                ppid = MSPManager.ppid,
                adId = getAdvertisingId(context) ?: "", // Handle null adId case
                email = initParams.parameters["email"] as? String ?: "", // Empty when no email parameter is given
                callerId = initParams.prebidAPIKey
            )

            // Fetch and cache the User ID using the UserIdRequest object
            val newUserId = UserId.fetchAndCacheUserId(userIdRequest)

            // An empty or null result is only logged, and no retry is scheduled here.
            if (!TextUtils.isEmpty(newUserId)) {
                Logger.debug("User ID fetched and cached: $newUserId")
            } else {
                Logger.debug("Failed to fetch user ID.")
            }
        }
    } ?: Logger.debug("No appId provided. Skipping User ID fetching.")
}
