/*
 * Exercises AdLoader's load-then-get flow against an SDK started before each test. loadAd runs an
 * auction over a placement's bidders and reports to the listener on the main thread. getAd hands
 * out the cached winner once, and each step is tracked as an event. Placements missing from the
 * fetched config are described per request through the msp_ad_config custom parameter that
 * override builds. The tests also cover tie and timeout rules, invalid cached ads, and how
 * interactions reach the listener and the tracker.
 */
package com.almevia.msp.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdHideEvent
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.mes.android.data.MesAdReportEvent
import com.almevia.mes.android.data.MesGetAdEvent
import com.almevia.mes.android.data.MesLoadAdEvent
import com.almevia.mes.protos.ErrorCode
import com.almevia.mes.protos.GetAdEvent
import com.almevia.msp.AdCache
import com.almevia.msp.RecordingListener
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.request
import com.almevia.msp.startActivity
import com.almevia.msp.startSdk
import com.almevia.msp.tracked
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {
    @Before
    fun start() {
        startSdk()
    }

    /**
     * Builds the msp_ad_config JSON for one placement. For example, override("tie-android", 3000,
     * "google" to 2.0) gives a single bidder named google with bidder_placement_id
     * google-tie-android and price 2.0.
     */
    private fun override(placementId: String, timeout: Int, vararg bidders: Pair<String, Double>) = mapOf(
        "msp_ad_config" to """{"placement_id": "$placementId", "auction_timeout": $timeout, "bidders": [${
            bidders.joinToString { (name, price) -> """{"name": "$name", "bidder_placement_id": "$name-$placementId", "price": $price}""" }
        }]}"""
    )

    /**
     * Returns once the listener hears its first event, whether that is loaded or an error.
     */
    private fun load(placementId: String, format: AdFormat = AdFormat.NATIVE, customParams: Map<String, Any> = emptyMap()) =
        RecordingListener().also { listener ->
            AdLoader().loadAd(placementId, listener, request(placementId, format, customParams))
            waitUntil { listener.heard.isNotEmpty() }
        }

    @Test
    fun loadThenGetReturnsTheAdOnce() {
        val listener = load("solo-android-native")
        assertEquals(listOf("loaded solo-android-native"), listener.heard)
        assertTrue(listener.onMainThread)
        assertEquals(listOf(ErrorCode.ERROR_CODE_SUCCESS), tracked<MesLoadAdEvent>().map { it.errorCode })

        val ad = AdLoader().getAd("solo-android-native") as NativeAd
        assertEquals("Nova native ad", ad.title)
        assertEquals(listOf("Nova", 1.0), listOf(ad.adInfo["networkName"], ad.adInfo["price"]))
        assertEquals(listOf(ErrorCode.ERROR_CODE_SUCCESS), tracked<MesGetAdEvent>().map { it.status })

        // The first getAd took the ad out of the cache, so a second call gets nothing and is
        // tracked as no fill.
        assertNull(AdLoader().getAd("solo-android-native"))
        assertEquals(listOf(ErrorCode.ERROR_CODE_NO_FILL), tracked<GetAdEvent>().map { it.errorCode })
    }

    @Test
    fun highestEcpmWinsAndTheEarlierBidderWinsATie() {
        load("feed-android-native")
        // In the fetched feed placement, Nova bids 2.5 against Google's 1.5.
        assertEquals("Nova", AdLoader().getAd("feed-android-native")?.adInfo?.get("networkName"))

        // Both bidders offer 2.0, and Google, listed first, wins.
        load("tie-android", customParams = override("tie-android", 3000, "google" to 2.0, "nova" to 2.0))
        assertEquals("Google", AdLoader().getAd("tie-android")?.adInfo?.get("networkName"))
    }

    @Test
    fun bidderPastTheAuctionTimeoutDropsOut() {
        // Google answers after 2000 ms but the auction closes at 300 ms, so its 9.0 bid is lost.
        startSdk(latencyMs = mapOf(AdNetwork.Google to 2_000))
        load("late-android", customParams = override("late-android", 300, "google" to 9.0, "nova" to 1.0))
        assertEquals("Nova", AdLoader().getAd("late-android")?.adInfo?.get("networkName"))
    }

    @Test
    fun noBidsReportsAnErrorOnTheMainThread() {
        // The only bidder, nonet, returns no bid, so the load ends in an error and a no-fill
        // event.
        val listener = load("none-android", customParams = override("none-android", 3000, "nonet" to 1.0))
        assertTrue(listener.heard.single().startsWith("error: No winning bid from auction"))
        assertTrue(listener.onMainThread)
        assertEquals(listOf(ErrorCode.ERROR_CODE_NO_FILL), tracked<MesLoadAdEvent>().map { it.errorCode })
    }

    @Test
    fun invalidCachedAdIsNeverReturned() {
        val expired = object : AdNetworkAdapter() {
            override val adNetworkName = "Expired"
            override val adNetwork = AdNetwork.Nova
            override fun isAdInvalid() = true
            override fun destroyAd() {}
            override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {}
        }
        // Put straight into the cache with a high price, skipping any auction.
        AdCache.saveAd("expired-android", object : MSPAd(expired) {}.apply { adInfo["price"] = 5.0 })
        assertNull(AdLoader().getAd("expired-android"))
        // getAd also drops the invalid ad from the cache, so peakAd no longer sees it.
        assertNull(AdCache.peakAd("expired-android"))
    }

    /**
     * Flattens every descendant, listing each view before its own children.
     */
    private fun ViewGroup.all(): List<View> = (0 until childCount).flatMap {
        val child = getChildAt(it)
        listOf(child) + ((child as? ViewGroup)?.all() ?: emptyList())
    }

    @Test
    fun adEventsReachTheListenerAndTheTracker() {
        val listener = load("inter-android", AdFormat.INTERSTITIAL, override("inter-android", 3000, "nova" to 3.0))
        val ad = AdLoader().getAd("inter-android") as InterstitialAd
        val activity = startActivity()
        ad.show(activity)
        val views = activity.findViewById<ViewGroup>(android.R.id.content).all()
        // Clicking the ad's title text, which is not a button, counts as a click; the Close button
        // then dismisses the ad.
        views.first { it is TextView && it !is Button && it.text.startsWith("Nova interstitial ad") }.performClick()
        views.first { it is Button && it.text == "Close" }.performClick()

        assertEquals(listOf("loaded inter-android", "impression", "clicked", "dismissed"), listener.heard)
        assertEquals(1, tracked<MesAdImpressionEvent>().size)
        assertEquals(1, tracked<MesAdClickEvent>().size)

        ad.sendHideAdEvent("spam")
        ad.sendReportAdEvent("spam", "misleading")
        assertEquals("spam", tracked<MesAdHideEvent>().single().reason)
        assertEquals("misleading", tracked<MesAdReportEvent>().single().description)
    }
}
