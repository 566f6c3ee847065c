/*
 * Turns ad lifecycle moments from the mediation layer into MES analytics events and hands them to
 * MesTracker. Each public extension flattens a MESAdRequest, an optional prebid BidResponse and an
 * MSPAd into a MesAdRequest through getMesAdRequest and a MesAdResponse through getMesAdResponse.
 * When no auction winner exists, getMockedBid supplies a synthetic Bid. SDK and app signals are
 * read on the calling thread, then a coroutine on Dispatchers.IO reads the device signal and calls
 * the tracker's own overload. Request, response, load, get-ad and bid-lost events are gated by
 * AdConfigManager flags unless a test mode is on, while the other events are always sent.
 */
package com.almevia.msp.util

import android.content.Context

import androidx.annotation.RequiresPermission

import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.data.AppSignal
import com.almevia.mes.android.data.DeviceSignal
import com.almevia.mes.android.data.MesAdBidLostEvent
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdDismissEvent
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
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.auction.AdLoadTiming

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.models.openrtb.BidRequest

/**
 * Holds no state of its own. Each call builds fresh request and response snapshots from the
 * MSPManager and AdConfigManager values read at call time.
 */
object MesTrackerExt {

    /**
     * Builds a Bid for responses that have no auction winner, so every MesAdResponse carries a
     * bid. It starts from a JSON template with empty identifiers and fills in the price and
     * adapter code from the ad's adInfo map.
     */
    private fun getMockedBid(ad: MSPAd): Bid {
        // Create a mock bid object here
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
"""
        val bidJson = JSONObject(bidJsonString)
        // The cast accepts only a boxed Double. A price stored as a Float, Int or String falls
        // through to 0.0, so adInfo["price"] = 1.5f is sent as price 0.0.
        bidJson.put("price", ad.adInfo["price"] as? Double ?: 0.0)
        // Overwrites the template adapter code with client_bidder. With org.json, putting a null
        // value removes the key, so an ad without client_bidder yields a bid with no adaptercode
        // at all.
        bidJson.optJSONObject("ext")?.optJSONObject("prebid")?.optJSONObject("meta")?.put("adaptercode", ad.adInfo["client_bidder"])

        return Bid.fromJSONObject(bidJson)
    }

    /**
     * Maps the SDK request to the MES request shape. winnerBid and ad are optional, so
     * request-only and failed-load events can use the same builder.
     */
    private fun getMesAdRequest(
        adRequest: MESAdRequest,
        winnerBid: Bid?,
        ad: MSPAd?,
        buckets: List<String>?,
        inferredCountry: String? = null,
        bidRequestId: String? = null
    ): MesAdRequest {
        val sentRequestAtMillis = adRequest.sentRequestAtMillis

        val bidRequest = BidRequest().apply {
            // Id precedence is the winning bid's requestId, then bidRequestId, then the request's
            // uuid. For example, with no winner and bidRequestId "r1" the id is "r1", and with
            // neither of those it is the uuid.
            id = winnerBid?.requestId ?: bidRequestId ?: adRequest.uuid
        }
        // Country is written only when one is supplied. trackAdRequest never passes one, so the
        // BidRequest's default geo is left untouched.
        inferredCountry?.let {
            bidRequest.device.geo.country = it
        }

        // position parses customParams: "3" becomes 3, while "top" or a missing key becomes 0.
        // pbc_placement_id prefers the ad's adnetwork_placement_id and falls back to the SDK
        // placement id when the ad or the key is absent. user_id uses customParams only when the
        // value is a String; any other type falls back to MSPManager.mesMspUserId.
        val adRequestExt = MesAdRequestExt(
            placement_id = adRequest.placementId,
            position = adRequest.customParams["position"]?.toString()?.toIntOrNull() ?: 0,
            pbc_placement_id = ad?.adInfo?.get("adnetwork_placement_id")?.toString()
                ?: adRequest.placementId,
            bucket = buckets,
            ad_slot_id = adRequest.customParams["ad_slot_id"] as? String ?: "",
            user_id = adRequest.customParams["user_id"] as? String ?: MSPManager.mesMspUserId,
        )

        // bid_request_enabled is true only when a winning bid was passed in. test_mode is true
        // whenever testParams holds at least one entry.
        return MesAdRequest(
            sentRequestAtMillis = sentRequestAtMillis,
            bidRequest = bidRequest,
            ext = adRequestExt,
            org = adRequest.org,
            app = adRequest.app,
            bid_request_enabled = winnerBid != null,
            test_mode = adRequest.testParams.isNotEmpty()
        )
    }

    /**
     * Describes the rendered ad. The ad type comes from the runtime class, so an ad that is
     * neither a BannerAdView nor a NativeAd is reported as unspecified.
     */
    private fun getMesAdResponse(
        ad: MSPAd,
        winnerBid: Bid?
    ): MesAdResponse {
        // Only a boxed Long passes the cast, so an Int timestamp or a missing key both give 0.
        val createdAtMillis = ad.adInfo["ad_loaded_at"] as? Long ?: 0L
        val adType = when {
            ad is BannerAdView -> MesAdType.AD_TYPE_DISPLAY
            ad is NativeAd -> MesAdType.AD_TYPE_NATIVE
            else -> MesAdType.AD_TYPE_UNSPECIFIED
        }
        // The native-only text fields become null for banners through the safe casts. Template and
        // media fields must be Strings in adInfo, otherwise they are sent as null.
        return MesAdResponse(
            createdAtMillis = createdAtMillis,
            adType = adType,
            bid = winnerBid ?: getMockedBid(ad),
            title = (ad as? NativeAd)?.title,
            body = (ad as? NativeAd)?.body,
            advertiser = (ad as? NativeAd)?.advertiser,
            template_id = ad.adInfo["template_id"] as? String,
            media_type = ad.adInfo["media_type"] as? String,
            media_aspect = ad.adInfo["media_aspect"] as? String,
        )
    }

    /**
     * Impression, click and dismiss share one shape and are sent without checking the
     * AdConfigManager logging flags or test mode. Everything except the device signal is computed
     * before the coroutine starts, so the snapshot reflects state at call time.
     */
    fun MesTracker.trackAdImpression(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd
    ) {
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)

        val mesAdResponse = getMesAdResponse(ad, winnerBid)
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdImpression(
                MesAdImpressionEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * Same flow as trackAdImpression, emitting a click event instead.
     */
    fun MesTracker.trackAdClick(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd
    ) {
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = getMesAdResponse(ad, winnerBid)
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdClick(
                MesAdClickEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * Same flow as trackAdImpression, emitting a dismiss event instead.
     */
    fun MesTracker.trackAdDismiss(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd
    ) {
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = getMesAdResponse(ad, winnerBid)
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdDismiss(
                MesAdDismissEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * Reports that this ad lost to another bidder, whose name and price are passed in. ad may be
     * null, in which case the event carries no response.
     */
    fun MesTracker.trackAdBidLost(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd?,
        winnerBidderName: String,
        winnerPrice: Float,
        bidRequestId: String
    ) {
        // Gated by its own flag, shouldLogAdBidLostEvent, which is separate from
        // shouldLogMESEvent. The event is dropped only when that flag and both test-mode checks
        // are all false.
        if (!AdConfigManager.shouldLogAdBidLostEvent && !MSPManager.isInTestMode && !isInTestMode(adRequest)) return

        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        // Passing the response id ahead of the caller's id sets the precedence: winner requestId,
        // then bidResponse.id, then bidRequestId. Because bidRequestId is non-null here, the uuid
        // fallback inside getMesAdRequest is never reached.
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry, bidResponse?.id?: bidRequestId)

        val mesAdResponse = if (ad != null) getMesAdResponse(ad, winnerBid) else null
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdBidLost(
                MesAdBidLostEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    winner_bidder_name = winnerBidderName,
                    winner_price = winnerPrice,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }

    }

    /**
     * A thin synchronous wrapper. The caller supplies all three signals, and no logging gate or
     * coroutine is involved.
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
     * Callers must hold ACCESS_NETWORK_STATE, as the annotation declares to lint. Battery, memory,
     * font size and timezone are read synchronously on the calling thread, using the given context
     * rather than MSPManager.appContext.
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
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
                sdk_version = "4.0.0",
                mespMspUserId = mspId,
                adId = adId,
                batteryLevel = getBatteryLevel(context),
                batteryState = getBatteryStatus(context),
                fontSize = getFontSize(context),
                timezone = getDeviceTimezone(),
                availableMemory = getAvailableMemory(context),
                lowPowerMode = getIsLowPowerMode(context) == "true",
                lowDataMode = getIsLowDataMode(context) == "true",
                ppId = ppid,
                sdkSignal = sdkSignal,
                deviceSignal = deviceSignal,
                appSignal = appSignal
            )
        )
    }

    /**
     * Reports the outcome of a load, whether it succeeded or failed, with errorCode, an optional
     * message and optional per-stage timing.
     */
    fun MesTracker.trackLoadAd(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd?,
        latency: Int,
        errorCode: ErrorCode,
        filledFromCache: Boolean = false,
        errorMessage: String? = null,
        timing: AdLoadTiming? = null
    ) {
        // The event is dropped only when shouldLogMESEvent is off and neither the global nor the
        // per-request test mode is on.
        if (!AdConfigManager.shouldLogMESEvent && !MSPManager.isInTestMode && !isInTestMode(adRequest)) {
            return
        }
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        // bidResponse?.id is passed as the fallback request id, so without a winner the response
        // id is used before the uuid.
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry, bidResponse?.id)
        val mesAdResponse = if (ad != null) getMesAdResponse(ad, winnerBid) else null
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackLoadAd(
                MesLoadAdEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    org = adRequest.org,
                    app = adRequest.app,
                    latency = latency,
                    auctionBidderLatency = timing?.auctionBidderLatency,
                    s2sBidTokenLatency = timing?.s2sBidTokenLatency,
                    s2sBidRequestLatency = timing?.s2sBidRequestLatency ?: -1,
                    s2sAdLoadLatency = timing?.s2sAdLoadLatency ?: -1,
                    errorCode = errorCode,
                    errorMessage = errorMessage,
                    filledFromCache = filledFromCache,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * adRequest is nullable here. The gate runs first and treats a null request as not in test
     * mode, and the null check after it drops the event anyway.
     */
    fun MesTracker.trackGetAd(
        adRequest: MESAdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        errorCode: ErrorCode,
        errorMessage: String? = null
    ) {
        if (!AdConfigManager.shouldLogMESEvent && !MSPManager.isInTestMode && !(adRequest?.let { isInTestMode(it) } ?: false)) {
            return
        }
        if (adRequest == null) return

        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = getMesAdResponse(ad, winnerBid)
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackGetAd(
                MesGetAdEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    errorCode = errorCode,
                    errorMessage = errorMessage,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    fun MesTracker.trackAdHide(
        adRequest: MESAdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        reason: String,
        adScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null,
    ) {
        // Hide events skip the logging gate; only a missing request stops them.
        if (adRequest == null) return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        // copy attaches the optional screenshots to the response built above. Both stay null when
        // the caller passes none.
        val mesAdResponse = getMesAdResponse(ad, winnerBid).copy(
            adScreenshot = adScreenshot,
            viewHierarchyScreenshot = fullScreenshot
        )
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdHide(
                MesAdHideEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    hideReason = reason,
                    deviceSignal= deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * Same flow as trackAdHide, but it carries a report reason and an optional description instead
     * of a hide reason.
     */
    fun MesTracker.trackAdReport(
        adRequest: MESAdRequest?,
        bidResponse: BidResponse?,
        ad: MSPAd,
        reason: String,
        description: String?,
        adScreenshot: ByteArray? = null,
        fullScreenshot: ByteArray? = null,
    ) {
        if (adRequest == null) return
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = getMesAdResponse(ad, winnerBid).copy(
            adScreenshot = adScreenshot,
            viewHierarchyScreenshot = fullScreenshot
        )
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdReport(
                MesAdReportEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    reportReason = reason,
                    reportDescription = description,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * This event has no ad, bid response or inferred country. Buckets come from getBuckets(null),
     * and without winnerBid the request id falls back to the uuid.
     */
    fun MesTracker.trackAdRequest(
        adRequest: MESAdRequest,
        winnerBid: Bid? = null,
    ) {
        if (!AdConfigManager.shouldLogMESEvent && !MSPManager.isInTestMode && !isInTestMode(adRequest)) {
            return
        }
        val buckets = getBuckets(null)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, null, buckets)
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdRequest(
                MesAdRequestEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }

    /**
     * Mirrors trackLoadAd but emits a response event. The response id is not passed, so without a
     * winner the request id goes straight to the uuid. Missing s2s latencies are sent as -1, while
     * biddingLatency stays null without timing.
     */
    fun MesTracker.trackAdResponse(
        adRequest: MESAdRequest,
        bidResponse: BidResponse?,
        ad: MSPAd?,
        latency: Int,
        errorCode: ErrorCode,
        errorMessage: String? = null,
        timing: AdLoadTiming? = null
    ) {
        if (!AdConfigManager.shouldLogMESEvent && !MSPManager.isInTestMode && !isInTestMode(adRequest)) {
            return
        }
        val winnerBid = bidResponse?.winningBid
        val buckets = getBuckets(bidResponse?.ext?.map)
        val inferredCountry = getInferredCountry(bidResponse?.ext?.map)
        val mesAdRequest = getMesAdRequest(adRequest, winnerBid, ad, buckets, inferredCountry)
        val mesAdResponse = if (ad != null) getMesAdResponse(ad, winnerBid) else null
        val sdkSignal = getSDKSignal(MSPManager.appContext)
        val appSignal = getAppSignal()
        // Launch a coroutine
        CoroutineScope(Dispatchers.IO).launch {
            val deviceSignal = getDeviceSignal(MSPManager.appContext)
            trackAdResponse(
                MesAdResponseEvent(
                    sdk_version = "4.0.0",
                    adRequest = mesAdRequest,
                    adResponse = mesAdResponse,
                    latency = latency,
                    biddingLatency = timing?.auctionBidderLatency,
                    s2sTokenLatency = timing?.s2sBidRequestLatency ?: -1,
                    s2sLoadAdLatency = timing?.s2sAdLoadLatency ?: -1,
                    errorCode = errorCode,
                    errorMessage = errorMessage,
                    deviceSignal = deviceSignal,
                    sdkSignal = sdkSignal,
                    appSignal = appSignal
                )
            )
        }
    }
}
