/*
 * STAND-IN for Prebid Mobile's app-info and advertising-id helpers (not served here). They read
 * the running application, found through the framework's ActivityThread.
 */
package org.prebid.mobile.rendering.utils.helpers

import android.content.Context

object AppInfoManager {
    internal fun application(): Context? = runCatching {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
    }.getOrNull()

    fun getAppName(): String? = application()?.let { it.applicationInfo.loadLabel(it.packageManager).toString() }

    fun getPackageName(): String? = application()?.packageName

    fun getAppVersion(): String? = application()?.let {
        runCatching { it.packageManager.getPackageInfo(it.packageName, 0).versionName }.getOrNull()
    }

    fun getUserAgent(): String = System.getProperty("http.agent") ?: ""
}

object AdIdManager {
    /** Set by whoever reads the advertising id info; false until then. */
    @Volatile
    var limitAdTracking = false

    fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
}
