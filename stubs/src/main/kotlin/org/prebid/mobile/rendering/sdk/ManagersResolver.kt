/*
 * STAND-IN for Prebid Mobile's managers (not served here): the device manager reads the screen
 * size and the carrier of the running application.
 */
package org.prebid.mobile.rendering.sdk

import android.content.Context
import android.telephony.TelephonyManager
import org.prebid.mobile.rendering.utils.helpers.AppInfoManager

class DeviceManager(private val context: Context) {
    val screenWidth: Int
        get() = context.resources.displayMetrics.widthPixels
    val screenHeight: Int
        get() = context.resources.displayMetrics.heightPixels
    private val telephony: TelephonyManager?
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val carrier: String?
        get() = telephony?.networkOperatorName
    val mccMnc: String?
        get() = telephony?.networkOperator
}

class ManagersResolver private constructor() {
    /** Null while no application is running. */
    val deviceManager: DeviceManager?
        get() = AppInfoManager.application()?.let { DeviceManager(it) }

    companion object {
        private val instance = ManagersResolver()

        @JvmStatic
        fun getInstance() = instance
    }
}
