/*
 * Turns ad-serving objects (the ad request, an optional Prebid bid response and the loaded ad)
 * into MES tracking events and hands each one to a MesTracker. Each public extension reads the
 * winning bid, bucket list and inferred country from the bid response, then builds a MesAdRequest
 * and usually a MesAdResponse through the two private builders. Each one-argument call then passes
 * the finished event to the tracker's own overload of the same name. Load, get, request and
 * response events are dropped early when AdConfigManager.shouldLogMESEvent is false, while the
 * other events are always sent.
 */
package com.almevia.msp.util

import android.Manifest.permission
import android.content.Context
import androidx.annotation.RequiresPermission
import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.data.AppSignal
import com.almevia.mes.android.data.DeviceSignal
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdHideEvent
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.mes.android.data.MesAdReportEvent
import com.almevia.mes.android.data.MesAdRequest
import com.almevia.mes.android.data.MesAdRequestEvent
import com.almevia.mes.android.data.MesAdRequestExt
import com.almevia.mes.android.data.MesAdResponse
import com.almevia.mes.android.data.MesAdResponseEvent
import com.almevia.mes.android.data.MesAdType
import com.almevia.mes.android.data.MesGetAdEvent
import com.almevia.mes.android.data.MesLoadAdEvent
import com.almevia.mes.android.data.MesSdkInitEvent
import com.almevia.mes.android.data.MesUserSignalEvent
import com.almevia.mes.android.data.SdkSignal
import com.almevia.mes.android.data.UserSignalType
import com.almevia.mes.protos.ErrorCode
import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AdConfigManager
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.models.openrtb.BidRequest

object MesTrackerExt {
    /**
     * Sent as mspVersion on every event built here except user signals.
     */
    private const val MSP_SDK_VERSION = "2.14.1-newsbreak-msp-migration"

    // Builds a placeholder bid from the ad's info when no winning bid is available.
    private fun getMockedBid(ad: MSPAd): Bid {
        // Ids, markup and creative are left empty, and the adaptercode placeholder is replaced
        // below.
        val bidJsonString = """
            {
              "id": "",
              "impid": "",
              "adm": "",
              "adomain": [
              ],
              "crid": "",
              "ext": {
                "prebid": {
                  "meta": {
                    "adaptercode": "mockSeatPlaceholder"
                  }
                }
              }
            }
            
        """.trimIndent()
        val bidJson = JSONObject(bidJsonString)
        // The price is kept only if adInfo stores it as a Double, so 1.5 stays 1.5, while an Int 2
        // or the string "1.5" becomes 0.0.
        bidJson.put("price", ad.adInfo["price"] as? Double ?: 0.0)
        // The template always holds ext.prebid.meta, so this block runs. On Android's JSONObject,
        // putting a null client_bidder removes adaptercode rather than keeping the placeholder.
        bidJson.optJSONObject("ext")?.optJSONObject("prebid")?.optJSONObject("meta")?.apply {
            put("adaptercode", ad.adInfo["client_bidder"])
        }
        return Bid.fromJSONObject(bidJson)
    }

    /**
     * Shared by every event builder, so a change here alters the request part of all events.
     */
    private fun getMesAdRequest(
        adRequest: AdRequest,
        winnerBid: Bid?,
        ad: MSPAd?,
        buckets: List<String>,
        inferredCountry: String? = null,
    ): MesAdRequest {
        // In the ext, position is parsed from customParams via toString, so "3" gives 3 and "top"
        // or a missing key gives 0. The placement id prefers the ad's adnetwork_placement_id.
        // adSlotId and user_id count only when they are Strings, with user_id falling back to
        // MSPManager.mesMspUserId. requestModified is true exactly when a winning bid exists, and
        // the request is marked as a test whenever testParams is non-empty.
        return MesAdRequest(
            mesAdRequest = BidRequest().apply {
                // With a winning bid, its requestId ties the event to the auction; otherwise the
                // request's own uuid is used.
                id = winnerBid?.requestId ?: adRequest.uuid
                // The country is written only when one was inferred, leaving the default geo
                // untouched otherwise.
                inferredCountry?.let {
                    device.geo.country = it
                }
            },
            mesAdRequestExt = MesAdRequestExt(
                utmTerm = adRequest.placementId,
                position = adRequest.customParams["position"]?.toString()?.toIntOrNull() ?: 0,
                mspRequestPlacementID = ad?.adInfo?.get("adnetwork_placement_id")?.toString()
                    ?: adRequest.placementId,
                prebidBucketList = buckets,
                adSlotId = adRequest.customParams["ad_slot_id"] as? String ?: "",
                mspUserId = adRequest.customParams["user_id"] as? String
                    ?: MSPManager.mesMspUserId
            ),
            orgId = adRequest.org,
            appId = adRequest.app,
            requestModified = winnerBid != null,
            isTestRequest = adRequest.testParams.isNotEmpty()
        )
    }

    private fun getMesAdResponse(
        ad: MSPAd,
        winnerBid: Bid?,
    ): MesAdResponse {
        // Only a Long counts, so a load time stored as an Int falls back to 0.
        val adLoadedAt = ad.adInfo["ad_loaded_at"] as? Long ?: 0L
        // Banners map to display and native ads to native; any other MSPAd subtype is reported as
        // unspecified.
        val adType = when (ad) {
            is BannerAdView -> MesAdType.AD_TYPE_DISPLAY
            is NativeAd -> MesAdType.AD_TYPE_NATIVE
            else -> MesAdType.AD_TYPE_UNSPECIFIED
        }
        // Falling back to the mocked bid means a response always carries a bid, even when
        // bidResponse was null.
        val bid = winnerBid ?: getMockedBid(ad)
        // Title, body and advertiser are filled only for NativeAd and are null for banners.
        return MesAdResponse(
            adLoadedAt,
            adType,
            bid,
            (ad as? NativeAd)?.title,
            (ad as? NativeAd)?.body,
            (ad as? NativeAd)?.advertiser
        )
    }

    /**
     * Not gated by shouldLogMESEvent, so impressions are sent regardless of config. A null
     * bidResponse yields no winning bid, so the request id comes from the uuid and the response
     * uses the mocked bid.
     */
    fun MesTracker.trackAdImpression(
        adRequest: AdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd
    ) {
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        trackAdImpression(
            MesAdImpressionEvent(
                mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry),
                mesAdResponse = getMesAdResponse(ad, winnerBid),
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Built the same way as an impression and likewise sent regardless of shouldLogMESEvent.
     */
    fun MesTracker.trackAdClick(
        adRequest: AdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd
    ) {
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        trackAdClick(
            MesAdClickEvent(
                mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry),
                mesAdResponse = getMesAdResponse(ad, winnerBid),
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Only wraps the four signals; this is the one event built here without mspVersion or request
     * data.
     */
    fun MesTracker.trackUserSignal(
        type: UserSignalType,
        sdkSignal: SdkSignal,
        deviceSignal: DeviceSignal,
        appSignal: AppSignal
    ) {
        trackUserSignal(
            MesUserSignalEvent(
                type = type,
                sdkSignal = sdkSignal,
                deviceSignal = deviceSignal,
                appSignal = appSignal
            )
        )
    }

    /**
     * The device fields come from helper calls on the given context at the moment of the call. Low
     * power and low data mode count as true only when the helper returns exactly "true"; any other
     * value, including null, gives false.
     */
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun MesTracker.trackSdkInit(
        org: String,
        app: String,
        latency: Int,
        totalCompleteTime: Int,
        completeTimeByAdNetwork: Map<String, Int>,
        mspId: String,
        context: Context,
        adId: String,
        ppid: String,
        sdkSignal: SdkSignal,
        deviceSignal: DeviceSignal,
        appSignal: AppSignal
    ) {

        trackSdkInit(
            MesSdkInitEvent(
                org = org,
                app = app,
                latency = latency,
                totalCompleteTime = totalCompleteTime,
                completeTimeByAdNetwork = completeTimeByAdNetwork,
                mspVersion = MSP_SDK_VERSION,
                mspId = mspId,
                adId = adId,
                batteryLevel = getBatteryLevel(context),
                batteryStatus = getBatteryStatus(context),
                fontSize = getFontSize(context),
                timezone = getDeviceTimezone(),
                availableMemory = getAvailableMemory(context),
                isLowPowerMode = getIsLowPowerMode(context) == "true",
                isLowDataMode = getIsLowDataMode(context) == "true",
                ppid = ppid,
                sdkSignal = sdkSignal,
                deviceSignal = deviceSignal,
                appSignal = appSignal,
            )
        )
    }

    /**
     * The ad may be null, such as on a failed load, so this event can carry a request without a
     * response.
     */
    fun MesTracker.trackLoadAd(
        adRequest: AdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd?,
        latency: Int,
        errorCode: ErrorCode,
        filledFromCache: Boolean = false,
        errorMessage: String? = null,
    ) {
        // The check comes before any building, so no event objects are created when logging is
        // off.
        if (AdConfigManager.shouldLogMESEvent.not()) return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        // No mocked bid is made here when the ad is null; the response is simply left out.
        val mesAdResponse = ad?.let { getMesAdResponse(it, winnerBid) }
        trackLoadAd(
            MesLoadAdEvent(
                mesAdRequest = mesAdRequest,
                mesAdResponse = mesAdResponse,
                orgId = adRequest.org,
                appId = adRequest.app,
                latency = latency,
                errorCode = errorCode,
                errorMessage = errorMessage,
                filledFromCache = filledFromCache,
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Reports errorCode and errorMessage as status fields, unlike trackLoadAd's errorCode fields.
     */
    fun MesTracker.trackGetAd(
        adRequest: AdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        errorCode: ErrorCode,
        errorMessage: String? = null,
    ) {
        if (AdConfigManager.shouldLogMESEvent.not()) return
        // Returns silently when there is no request, because every event needs request data.
        adRequest ?: return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        trackGetAd(
            MesGetAdEvent(
                mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry),
                mesAdResponse = getMesAdResponse(ad, winnerBid),
                status = errorCode,
                statusMessage = errorMessage,
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Sent even when shouldLogMESEvent is false, and skipped only when adRequest is null.
     */
    fun MesTracker.trackAdHide(
        adRequest: AdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        reason: String,
        adScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null,
    ) {
        adRequest ?: return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        // The screenshots are attached through copy on the built response, so other fields keep
        // their derived values.
        trackAdHide(
            MesAdHideEvent(
                mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry),
                mesAdResponse = getMesAdResponse(ad, winnerBid)
                    .copy(
                        adScreenshot = adScreenshot,
                        fullScreenshot = fullScreenshot
                    ),
                reason = reason,
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Mirrors trackAdHide, adds the user's optional description, and is likewise not gated by
     * config.
     */
    fun MesTracker.trackAdReport(
        adRequest: AdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        reason: String,
        description: String?,
        adScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null,
    ) {
        // A null request ends the call before any bid data is read.
        adRequest ?: return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        trackAdReport(
            MesAdReportEvent(
                mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry),
                mesAdResponse = getMesAdResponse(ad, winnerBid)
                    .copy(adScreenshot = adScreenshot, fullScreenshot = fullScreenshot),
                reason = reason,
                description = description,
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Runs before any ad exists, so ad is null and buckets come from getBuckets(null). No country
     * is passed, so geo is left as is. With no winning bid, requestModified is false and the id is
     * the request uuid.
     */
    fun MesTracker.trackAdRequest(adRequest: AdRequest, winnerBid: Bid? = null) {
        if (AdConfigManager.shouldLogMESEvent.not()) return
        trackAdRequest(
            MesAdRequestEvent(
                mesAdRequest = getMesAdRequest(
                    adRequest = adRequest,
                    winnerBid = winnerBid,
                    buckets = getBuckets(null),
                    ad = null,
                ),
                mspVersion = MSP_SDK_VERSION
            )
        )
    }

    /**
     * Carries the same request and optional response as trackLoadAd, but records status, message
     * and latency without org, app or cache fields.
     */
    fun MesTracker.trackAdResponse(
        adRequest: AdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd?,
        latency: Int,
        errorCode: ErrorCode,
        errorMessage: String? = null,
    ) {
        // When logging is off, the call returns before the response map is read.
        if (AdConfigManager.shouldLogMESEvent.not()) return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = ad?.let { getMesAdResponse(it, winnerBid) }
        trackAdResponse(
            MesAdResponseEvent(
                mesAdRequest = mesAdRequest,
                mesAdResponse = mesAdResponse,
                status = errorCode,
                statusMessage = errorMessage,
                latency = latency,
                mspVersion = MSP_SDK_VERSION
            )
        )
    }
}
