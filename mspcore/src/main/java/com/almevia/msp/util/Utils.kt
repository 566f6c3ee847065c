/*
 * Gathers device, app and SDK signals from Android system services, Prebid rendering helpers and
 * MSPManager state, plus small helpers for bid JSON, raw resources and fire-and-forget tracking
 * requests. getDeviceSignal is the main path: it calls most of the per-signal getters here and
 * packs their results into one DeviceSignal, while getSDKSignal and getAppSignal build the other
 * two signal objects. The getters mostly fall back to "unknown", -1 or 0 when a service,
 * permission or API level is missing, so callers do not need to handle exceptions.
 * isAppFirstLaunch and getSDKSignalUUID share one SharedPreferences file, and that file holds a
 * one-shot launch flag and a persistent random UUID.
 */
package com.almevia.msp.util

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.MesTracker.Companion.obtain
import com.almevia.mes.android.data.AppSignal
import com.almevia.mes.android.data.ConnectionType
import com.almevia.mes.android.data.DeviceSignal
import com.almevia.mes.android.data.SdkSignal
import com.almevia.mes.protos.SdkPlatform
import com.almevia.msp.MSPManager
import com.almevia.msp.util.Logger.info
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.rendering.sdk.ManagersResolver
import org.prebid.mobile.rendering.utils.helpers.AdIdManager
import org.prebid.mobile.rendering.utils.helpers.AppInfoManager

/**
 * Name of the preferences file shared by isAppFirstLaunch and getSDKSignalUUID; renaming it would
 * reset both the stored UUID and the first-launch flag on existing installs.
 */
private const val USER_SIGNALS_PREFS = "msp_user_signals"

/**
 * Kotlin's bufferedReader decodes as UTF-8 by default, and use closes the stream even if readText
 * throws; an unknown resource id throws from openRawResource and is not caught here.
 */
fun loadJSONFromRaw(
    context: Context,
    resourceId: Int
): String {
    return context.resources.openRawResource(resourceId)
        .bufferedReader()
        .use { it.readText() }
}

/**
 * Walks ext.prebid.meta.adaptercode; malformed JSON or any missing level raises JSONException,
 * which leaves the empty default. Example: {"ext":{"prebid":{"meta":{"adaptercode":"x"}}}} gives
 * "x", while {"ext":{}} gives "".
 */
fun getBidder(bidJsonStr: String): String {
    var bidder = ""
    try {
        bidder = JSONObject(bidJsonStr)
            .getJSONObject("ext")
            .getJSONObject("prebid")
            .getJSONObject("meta")
            .getString("adaptercode")
    } catch (_: JSONException) {}
    return bidder
}

/**
 * Expects the value under msp_exp_bucket_info to be an org.json JSONObject; a Map or string there
 * fails the safe cast and yields an empty list. Empty entries in exp_bucket_list are skipped, and
 * the order of the others is kept.
 */
fun getBuckets(
    ext: Map<String, Any>?,
): List<String> {
    val buckets = mutableListOf<String>()
    try {
        val bucketInfo = ext?.get("msp_exp_bucket_info") as? JSONObject
        val expBucketList = bucketInfo?.optJSONArray("exp_bucket_list")
        if (expBucketList != null) {
            for (i in 0 until expBucketList.length()) {
                expBucketList.optString(i).takeIf { it.isNotEmpty() }?.let {
                    buckets.add(it)
                }
            }
        }
    } catch (_: JSONException) {}
    return buckets
}

/**
 * Null when ext is null, the key is absent or the value is not a String.
 */
fun getInferredCountry(
    ext: Map<String, Any>?,
): String? {
    return ext?.get("inferred_country") as? String
}

/**
 * Every call makes a new scope on the IO dispatcher that no lifecycle owns, so the request
 * outlives its caller and nothing can cancel it; the response and all exceptions are dropped.
 */
fun trackUrl(url: String) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val connection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connect()
                // Asking for the input stream makes the request complete; for an error status this
                // throws, which the outer catch swallows, and disconnect still runs.
                connection.inputStream.close()
            } finally {
                connection.disconnect()
            }
        } catch (_: Exception) {}
    }
}

/**
 * An empty host URL turns tracking off by returning null; otherwise obtain supplies the tracker.
 */
fun getMesTracker(
    mesHostUrl: String
): MesTracker? {
    return if (mesHostUrl.isNotEmpty())
        obtain(mesHostUrl)
    else
        null
}

/**
 * Epoch milliseconds of the first install; 0 only if the app's own package cannot be found.
 */
fun getAppInstallTime(context: Context): Long {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}

/**
 * When context is null or the service is missing, this logs and reads availMem from an unfilled
 * MemoryInfo, so the result is the field default 0 rather than an error.
 */
fun getAvailableMemory(context: Context?): Long {
    val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (activityManager == null) {
        info("getAvailableMemory: context is null or get ActivityManager failed.")
    }
    val memInfo = ActivityManager.MemoryInfo()
    activityManager?.getMemoryInfo(memInfo)
    return memInfo.availMem
}

/**
 * Same fallback as getAvailableMemory: without an ActivityManager, totalMem of the unfilled
 * MemoryInfo is returned.
 */
fun getTotalMemory(context: Context): Long {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (activityManager == null) {
        info("getAvailableMemory: context is null or get ActivityManager failed.")
    }
    val memInfo = ActivityManager.MemoryInfo()
    activityManager?.getMemoryInfo(memInfo)
    return memInfo.totalMem
}

/**
 * Sizes are for the data partition in bytes, as Long products. Example: 4096-byte blocks with
 * 1,000,000 total gives 4,096,000,000; availableBlocksLong counts only blocks usable by apps.
 */
fun getStorageStats(): StorageStats {
    val path = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    val availableBlocks = stat.availableBlocksLong
    val totalStorage = totalBlocks * blockSize
    val availableStorage = availableBlocks * blockSize
    return StorageStats(totalStorage, availableStorage)
}

/**
 * Offset includes daylight saving at this instant; integer division truncates toward zero, and abs
 * drops the sign from minutes. Example: 19,800,000 ms gives hours 5 and minutes 30, so "+05:30".
 */
fun getDeviceTimezone(): String {
    val timeZone = TimeZone.getDefault()
    val offsetInMillis = timeZone.getOffset(System.currentTimeMillis())
    val hours = offsetInMillis / (1000 * 60 * 60)
    val minutes = (offsetInMillis % (1000 * 60 * 60)) / (1000 * 60)
    return String.format(Locale.US, "%+03d:%02d", hours, abs(minutes))
}

/**
 * Exactly 1.0 is "m"; the else branch is reached only for NaN, and a null context also gives
 * "unknown".
 */
fun getFontSize(context: Context?): String {
    return context?.let {
        val fontScale = it.resources.configuration.fontScale
        when {
            fontScale == 1f -> "m"
            fontScale < 1f -> "s"
            fontScale > 1f -> "l"
            else -> "unknown"
        }
    } ?: "unknown"
}

/**
 * The permission is checked at runtime as well, so a missing grant returns "unknown" instead of
 * throwing. The value reported is whether the active network is metered.
 */
@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun getIsLowDataMode(context: Context?): String {
    if (context == null) {
        info("getIsLowDataMode: context is null")
        return "unknown"
    }

    if (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) != PackageManager.PERMISSION_GRANTED) {
        info("getIsLowDataMode: no permission of ACCESS_NETWORK_STATE")
        return "unknown"
    }

    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    if (connectivityManager == null) {
        info("getIsLowDataMode: get ConnectivityManager failed")
        return "unknown"
    }

    return if (connectivityManager.isActiveNetworkMetered) "true" else "false"
}

/**
 * Reports the system battery saver state; "unknown" for a null context or a missing service.
 */
fun getIsLowPowerMode(context: Context?): String {
    if (context == null) {
        info("getIsLowPowerMode: context is null")
        return "unknown"
    }

    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager

    if (powerManager == null) {
        info("getIsLowPowerMode: get PowerManager failed")
        return "unknown"
    }

    return if (powerManager.isPowerSaveMode) "true" else "false"
}

/**
 * Writes into the caller's map rather than returning, and both keys are set on every path.
 * Locale.US keeps a dot as separator, so capacity 87 becomes "0.87"; status is read only on API 26
 * and later.
 */
fun setBatteryStatusAndLevel(context: Context?, customParams: MutableMap<String, Any>) {
    if (context == null) {
        info("getBatteryStatus: context is null")
        customParams["battery_level"] = "unknown"
        customParams["battery_status"] = "unknown"
        return
    }

    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager

    if (batteryManager == null) {
        info("getBatteryStatus: get BatteryManager failed")
        customParams["battery_level"] = "unknown"
        customParams["battery_status"] = "unknown"
        return
    }

    val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    customParams["battery_level"] = String.format(Locale.US, "%.2f", (batteryLevel / 100f))

    customParams["battery_status"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        when (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "unplugged"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            // Not charging is folded into "unknown", the same as an unrecognised value.
            BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN -> "unknown"
            else -> "unknown"
        }
    } else {
        "unknown"
    }
}

/**
 * Same status mapping as setBatteryStatusAndLevel, returned instead of stored; used for the
 * battery_status field of DeviceSignal.
 */
fun getBatteryStatus(context: Context?): String {
    context ?: return "unknown"

    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return "unknown"

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        when (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "unplugged"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN -> "unknown"
            else -> "unknown"
        }
    } else {
        "unknown"
    }
}

/**
 * currentThermalStatus exists from API 29, so older devices always get "unknown".
 */
fun getThermalStatus(context: Context): String {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return "unknown"
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        when (powerManager.currentThermalStatus) {
            PowerManager.THERMAL_STATUS_NONE -> "none"
            PowerManager.THERMAL_STATUS_LIGHT -> "light"
            PowerManager.THERMAL_STATUS_MODERATE -> "moderate"
            PowerManager.THERMAL_STATUS_SEVERE -> "severe"
            PowerManager.THERMAL_STATUS_CRITICAL -> "critical"
            PowerManager.THERMAL_STATUS_EMERGENCY -> "emergency"
            PowerManager.THERMAL_STATUS_SHUTDOWN -> "shutdown"
            else -> "unknown"
        }
    } else {
        "unknown"
    }
}

/**
 * An app-wide MODE_NIGHT_FOLLOW_SYSTEM is tested first and returns "system" whatever the actual
 * mode; only other app modes fall through to the night bits of the current configuration. Example:
 * MODE_NIGHT_YES with night uiMode gives "dark".
 */
fun getThemeStatus(context: Context): String {
    val appMode = AppCompatDelegate.getDefaultNightMode()
    val currentMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    val themeStatus = when {
        appMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> "system"
        currentMode == Configuration.UI_MODE_NIGHT_YES -> "dark"
        currentMode == Configuration.UI_MODE_NIGHT_NO -> "light"
        else -> "unknown"
    }
    return themeStatus
}

/**
 * Capacity percent as a 0–1 fraction, for example 42 gives 0.42; 0f when the context or service is
 * missing.
 */
fun getBatteryLevel(
    context: Context?
): Float {
    val batteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    return batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.let {  it / 100f } ?: 0f
}

/**
 * Raw capacity percent, or -1 without a BatteryManager; this is what DeviceSignal stores.
 */
fun getBatteryLevelInt(context: Context): Int {
    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    return batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
}

/**
 * Music stream volume as a raw step index whose maximum depends on the device, not a percentage;
 * -1 without an AudioManager.
 */
fun getVolumeLevel(context: Context): Int {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    return audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1
}

/**
 * Raw system brightness setting; -1 if the setting is absent.
 */
fun getSystemBrightness(context: Context): Int {
    return try {
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    } catch (e: Settings.SettingNotFoundException) {
        e.printStackTrace()
        -1
    }
}

/**
 * On API 30 and later the display comes from DisplayManager; before that it comes from the
 * deprecated WindowManager.defaultDisplay. The rotation is then paired with the configuration
 * orientation, so devices whose natural orientation differs still get a name. Example: ROTATION_90
 * with a landscape configuration gives "landscapeLeft", with a portrait one "portraitUpsideDown".
 */
fun getOrientation(context: Context): String {
    val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        if (displayManager == null) {
            info("getOrientation: get DisplayManager failed")
            return "unknown"
        }
        displayManager.getDisplay(Display.DEFAULT_DISPLAY) ?: return "unknown"
    } else {
        @Suppress("DEPRECATION")
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager == null) {
            info("getOrientation: get WindowManager failed")
            return "unknown"
        }
        @Suppress("DEPRECATION") windowManager.defaultDisplay ?: return "unknown"
    }
    val rotation = display.rotation
    val orientation = context.resources.configuration.orientation
    return when (rotation) {
        Surface.ROTATION_0 -> if (orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscapeLeft"
        Surface.ROTATION_90 -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) "landscapeLeft" else "portraitUpsideDown"
        Surface.ROTATION_180 -> if (orientation == Configuration.ORIENTATION_PORTRAIT) "portraitUpsideDown" else "landscapeRight"
        Surface.ROTATION_270 -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) "landscapeRight" else "portrait"
        else -> "unknown"
    }
}

/**
 * The process lifecycle reaches STARTED while at least one activity is started, so this reads
 * "true" only while the app has a visible activity.
 */
fun getIsInForeground(): String {
    val isAppInForeground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    info("getIsInForeground: $isAppInForeground")
    return if (isAppInForeground) "true" else "false"
}

/**
 * Maps the radio technology to a generation; below API 24, or if reading it throws
 * SecurityException, the result is CELL_UNKNOWN.
 */
fun getCellularConnectionType(context: Context): ConnectionType {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        ?: return ConnectionType.CONNECTION_TYPE_CELL_UNKNOWN

    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            val networkType = try {
                telephonyManager.dataNetworkType
            } catch (e: SecurityException) {
                // This return leaves the whole function from inside the try expression, skipping
                // the mapping below.
                return ConnectionType.CONNECTION_TYPE_CELL_UNKNOWN
            }

            when (networkType) {
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.CONNECTION_TYPE_CELL_2G

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B -> ConnectionType.CONNECTION_TYPE_CELL_3G

                TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.CONNECTION_TYPE_CELL_4G
                TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.CONNECTION_TYPE_CELL_5G
                else -> ConnectionType.CONNECTION_TYPE_CELL_UNKNOWN
            }
        }

        else -> ConnectionType.CONNECTION_TYPE_CELL_UNKNOWN
    }
}

/**
 * Transports are tested in order Wi-Fi, Ethernet, cellular, so a network with several reports the
 * first match; only cellular goes on to getCellularConnectionType. No active network, no
 * capabilities or API below 23 gives UNKNOWN.
 */
fun getConnectionType(context: Context): ConnectionType {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return ConnectionType.CONNECTION_TYPE_UNKNOWN

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val activeNetwork = connectivityManager.activeNetwork ?: return ConnectionType.CONNECTION_TYPE_UNKNOWN
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return ConnectionType.CONNECTION_TYPE_UNKNOWN

        when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.CONNECTION_TYPE_WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.CONNECTION_TYPE_ETHERNET
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getCellularConnectionType(context)
            else -> ConnectionType.CONNECTION_TYPE_UNKNOWN
        }
    } else {
        ConnectionType.CONNECTION_TYPE_UNKNOWN
    }
}

/**
 * Region of the default locale, not of the SIM or network; it can be empty when the locale has no
 * region.
 */
fun getCountry(): String {
    return Locale.getDefault().country
}

/**
 * BCP 47 tag of the default locale, such as "en-US".
 */
fun getLocale(): String {
    return Locale.getDefault().toLanguageTag()
}

/**
 * Zone ID rather than the numeric offset that getDeviceTimezone builds.
 */
fun getTimezone(): String {
    return TimeZone.getDefault().id
}

/**
 * org and app are parsed from MSPManager strings, and non-numeric values become -1; uuid is read
 * from preferences and is created on the first call.
 */
fun getSDKSignal(context: Context): SdkSignal {
    return SdkSignal(
        org = MSPManager.org.toIntOrNull() ?: -1,
        app = MSPManager.app.toIntOrNull() ?: -1,
        user = UserId.cachedUserId,
        ver = "2.14.1-example-msp-migration",
        sdkPlatform = SdkPlatform.SDK_PLATFORM_ANDROID,
        uuid = getSDKSignalUUID(context)
    )
}

/**
 * Null values from AppInfoManager become empty strings; store and storefront_country are always
 * empty here.
 */
fun getAppSignal(): AppSignal {
    return AppSignal(
        app_name = AppInfoManager.getAppName() ?: "",
        bundle_id = AppInfoManager.getPackageName() ?: "",
        version = AppInfoManager.getAppVersion() ?: "",
        store = "",
        storefront_country = "",
        ppid = MSPManager.ppid
    )
}

/**
 * Every getter runs one after another on the calling thread, including the storage query. The
 * low_power_mode and low_data_mode fields are true only for "true", so "unknown" is stored as
 * false. Without a Prebid DeviceManager, the width and height become 0 and the carrier fields
 * become "unknown".
 */
suspend fun getDeviceSignal(context: Context): DeviceSignal {
    val storageStats = getStorageStats()
    val dm = ManagersResolver.getInstance().deviceManager

    return DeviceSignal(
        make = Build.MANUFACTURER,
        model = Build.MODEL,
        os = "Android",
        os_version = Build.VERSION.RELEASE,
        os_build_version = System.getProperty("os.version") ?: "unknown",
        w = dm?.screenWidth ?: 0,
        h = dm?.screenHeight ?: 0,
        orientation = getOrientation(context),
        volume_level = getVolumeLevel(context),
        brightness_level = getSystemBrightness(context),
        battery_level = getBatteryLevelInt(context),
        battery_status = getBatteryStatus(context),
        thermal_status = getThermalStatus(context),
        memory_total_b = getTotalMemory(context),
        memory_available_b = getAvailableMemory(context),
        storage_total_b = storageStats.totalStorageBytes,
        storage_available_b = storageStats.availableStorageBytes,
        low_power_mode = getIsLowPowerMode(context) == "true",
        low_data_mode = getIsLowDataMode(context) == "true",
        font_size = getFontSize(context),
        theme_status = getThemeStatus(context),
        carrier = dm?.carrier ?: "unknown",
        mcc_mnc = dm?.mccMnc ?: "unknown",
        connection_type = getConnectionType(context),
        country_code = getCountry(),
        timezone = getTimezone(),
        locale = getLocale(),
        user_agent = AppInfoManager.getUserAgent(),
        adidsha1 = AdIdRepo.get(context),
        appsetidsha1 = AppSetIdRepo.get(context),
        is_lat = AdIdManager.isLimitAdTrackingEnabled(),
    )
}

/**
 * The flag is cleared on the first call, and apply updates the in-memory preferences at once, so
 * true can only ever be returned once. It also needs the app never to have been updated:
 * installing and calling once gives true, a second call gives false, and an update before the
 * first call gives false.
 */
fun isAppFirstLaunch(context: Context): Boolean {
    val KEY_FIRST_LAUNCH = "first_launch"

    val prefs = context.getSharedPreferences(USER_SIGNALS_PREFS, Context.MODE_PRIVATE)
    val isFirstLaunch = prefs.getBoolean(KEY_FIRST_LAUNCH, true)
    if (isFirstLaunch) {
        // Mark the first launch as complete
        val editor = prefs.edit()
        editor.putBoolean(KEY_FIRST_LAUNCH, false)
        editor.apply()
    }
    val isFreshInstall = isFreshInstall(context)
    info("User signals: is first launch: $isFirstLaunch. is fresh install: $isFreshInstall")
    return isFreshInstall && isFirstLaunch
}

/**
 * Returns a random UUID stored per install, and a missing or blank stored value is replaced with a
 * new one; clearing app data therefore produces a different UUID.
 */
fun getSDKSignalUUID(context: Context): String {
    val KEY_UUID = "device_signal_uuid"

    val prefs = context.getSharedPreferences(USER_SIGNALS_PREFS, Context.MODE_PRIVATE)
    val existingValue = prefs.getString(KEY_UUID, null)

    if (existingValue.isNullOrBlank()) {
        // Generate a new UUID and save it
        val newUuid = UUID.randomUUID().toString()
        val editor = prefs.edit()
        editor.putString(KEY_UUID, newUuid)
        editor.apply()
        return newUuid
    } else {
        return existingValue
    }
}

/**
 * Both times match until the first update of the app; if the package cannot be found, the install
 * is not treated as fresh.
 */
fun isFreshInstall(context: Context): Boolean {
    return try {
        val pm = context.packageManager
        val pi = pm.getPackageInfo(context.packageName, 0)
        pi.firstInstallTime == pi.lastUpdateTime
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
