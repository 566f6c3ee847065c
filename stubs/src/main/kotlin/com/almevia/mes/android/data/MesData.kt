/*
 * STAND-IN for the data classes of the maker's MES event-tracker library: exactly the fields the
 * SDK passes.
 */
package com.almevia.mes.android.data

import com.almevia.mes.protos.ErrorCode
import com.almevia.mes.protos.SdkPlatform
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.models.openrtb.BidRequest

enum class MesAdType { AD_TYPE_UNSPECIFIED, AD_TYPE_DISPLAY, AD_TYPE_NATIVE }

enum class UserSignalType {
    USER_SIGNAL_TYPE_INTO_FOREGROUND, USER_SIGNAL_TYPE_INTO_BACKGROUND, USER_SIGNAL_TYPE_INTO_ATTRIBUTION
}

enum class ConnectionType {
    CONNECTION_TYPE_UNKNOWN, CONNECTION_TYPE_WIFI, CONNECTION_TYPE_ETHERNET, CONNECTION_TYPE_CELL_UNKNOWN,
    CONNECTION_TYPE_CELL_2G, CONNECTION_TYPE_CELL_3G, CONNECTION_TYPE_CELL_4G, CONNECTION_TYPE_CELL_5G
}

data class SdkSignal(
    val org: Int, val app: Int, val user: String, val ver: String, val sdkPlatform: SdkPlatform, val uuid: String
)

data class AppSignal(
    val app_name: String, val bundle_id: String, val version: String, val store: String,
    val storefront_country: String, val ppid: String
)

data class DeviceSignal(
    val make: String, val model: String, val os: String, val os_version: String, val os_build_version: String,
    val w: Int, val h: Int, val orientation: String, val volume_level: Int, val brightness_level: Int,
    val battery_level: Int, val battery_status: String, val thermal_status: String,
    val memory_total_b: Long, val memory_available_b: Long, val storage_total_b: Long, val storage_available_b: Long,
    val low_power_mode: Boolean, val low_data_mode: Boolean, val font_size: String, val theme_status: String,
    val carrier: String, val mcc_mnc: String, val connection_type: ConnectionType, val country_code: String,
    val timezone: String, val locale: String, val user_agent: String, val adidsha1: String?,
    val appsetidsha1: String?, val is_lat: Boolean
)

data class MesAdRequestExt(
    val utmTerm: String, val position: Int, val mspRequestPlacementID: String, val prebidBucketList: List<String>,
    val adSlotId: String, val mspUserId: String
)

data class MesAdRequest(
    val mesAdRequest: BidRequest, val mesAdRequestExt: MesAdRequestExt, val orgId: String, val appId: String,
    val requestModified: Boolean, val isTestRequest: Boolean
)

data class MesAdResponse(
    val adLoadedAt: Long, val adType: MesAdType, val bid: Bid, val title: String?, val body: String?,
    val advertiser: String?, val adScreenshot: ByteArray? = null, val fullScreenshot: ByteArray? = null
)

data class MesAdImpressionEvent(val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse, val mspVersion: String)

data class MesAdClickEvent(val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse, val mspVersion: String)

data class MesAdHideEvent(
    val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse, val reason: String, val mspVersion: String
)

data class MesAdReportEvent(
    val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse, val reason: String, val description: String?,
    val mspVersion: String
)

data class MesAdRequestEvent(val mesAdRequest: MesAdRequest, val mspVersion: String)

data class MesAdResponseEvent(
    val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse?, val status: ErrorCode, val statusMessage: String?,
    val latency: Int, val mspVersion: String
)

data class MesLoadAdEvent(
    val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse?, val orgId: String, val appId: String,
    val latency: Int, val errorCode: ErrorCode, val errorMessage: String?, val filledFromCache: Boolean,
    val mspVersion: String
)

data class MesGetAdEvent(
    val mesAdRequest: MesAdRequest, val mesAdResponse: MesAdResponse, val status: ErrorCode, val statusMessage: String?,
    val mspVersion: String
)

data class MesUserSignalEvent(
    val type: UserSignalType, val sdkSignal: SdkSignal, val deviceSignal: DeviceSignal, val appSignal: AppSignal
)

data class MesSdkInitEvent(
    val org: String, val app: String, val latency: Int, val totalCompleteTime: Int,
    val completeTimeByAdNetwork: Map<String, Int>, val mspVersion: String, val mspId: String, val adId: String,
    val batteryLevel: Float, val batteryStatus: String, val fontSize: String, val timezone: String,
    val availableMemory: Long, val isLowPowerMode: Boolean, val isLowDataMode: Boolean, val ppid: String,
    val sdkSignal: SdkSignal, val deviceSignal: DeviceSignal, val appSignal: AppSignal
)
