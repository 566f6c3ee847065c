/*
 * Checks how AdConfigManager gets its placements. It fetches them from the services, saves them to
 * a file, and loads that file first at the next start. A per-request override beats a fetched
 * placement, which beats a default. Failed or empty fetches keep the cached config, and a
 * whitelisted user id turns MES logging on even at a zero sample rate. Each test resets the
 * services' config before starting the SDK, because the services are shared across the JVM.
 */
package com.almevia.msp.auction

import com.almevia.msp.AppParameters
import com.almevia.msp.config
import com.almevia.msp.context
import com.almevia.msp.request
import com.almevia.msp.services
import com.almevia.msp.settle
import com.almevia.msp.startSdk
import com.almevia.msp.util.UserId
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdConfigManagerTest {
    private fun placementIds() = AdConfigManager.cachedAdConfig?.placements?.map { it.placementId }

    /**
     * Runs one more initialize and waits for its fetch to reach the services, then settles so the
     * result is applied.
     */
    private fun sync(params: AppParameters = AppParameters()) {
        val fetches = services.callCount("getAdConfig")
        AdConfigManager.initialize(context, params)
        waitUntil { services.callCount("getAdConfig") > fetches }
        settle()
    }

    @Before
    fun start() {
        services.configure(config())
        startSdk()
    }

    @Test
    fun fetchedConfigIsSavedAndLoadedFirstAtTheNextStart() {
        val fetched = listOf("feed-android-native", "solo-android-native", "feed-ios-native")
        assertEquals(fetched, placementIds())
        // getPlacementIds leaves out feed-ios-native, although it stays in the cached config.
        assertEquals(listOf("feed-android-native", "solo-android-native"), AdConfigManager.getPlacementIds())
        assertTrue(context.getFileStreamPath("msp_ad_config.json").readText().contains("solo-android-native"))

        services.configure(config("""{"placement_id": "next-android", "auction_timeout": 500, "bidders": []}"""))
        // With the in-memory copy cleared, initialize loads the saved file at once, before the new
        // fetch replaces it.
        AdConfigManager.cachedAdConfig = null
        AdConfigManager.initialize(context, AppParameters())
        assertEquals(fetched, placementIds())
        waitUntil { placementIds() == listOf("next-android") }
    }

    @Test
    fun placementIsTheOverrideElseTheFetchedOneElseTheDefault() {
        assertEquals("nova-solo", AdConfigManager.getAdConfig("solo-android-native")?.bidders?.single()?.bidderPlacementId)
        // An unknown placement gets an 8000 ms timeout and a single msp bidder that uses the
        // placement id.
        assertEquals(Placement("other", 8000, listOf(BidderInfo(name = "msp", bidderPlacementId = "other"))),
            AdConfigManager.getAdConfig("other"))

        val override = """{"placement_id": "solo-android-native", "auction_timeout": 10, "bidders": []}"""
        AdConfigManager.setExternalAdConfigFromAdRequest("solo-android-native",
            request("solo-android-native", customParams = mapOf("msp_ad_config" to override)))
        // Unparsable JSON is ignored, so the earlier override with its 10 ms timeout stays in
        // force.
        AdConfigManager.setExternalAdConfigFromAdRequest("solo-android-native",
            request("solo-android-native", customParams = mapOf("msp_ad_config" to "{not json")))
        assertEquals(10, AdConfigManager.getAdConfig("solo-android-native")?.auctionTimeout)
    }

    @Test
    fun failedFetchesKeepTheCachedConfig() {
        val cached = AdConfigManager.cachedAdConfig
        // First a refused app, then a config with no placements: neither fetch replaces the cached
        // config.
        sync(AppParameters(appId = 999))
        services.configure("""{"ad_config": {"orgId": 7, "appId": 42, "bundle": "no placements"}}""")
        sync()
        assertEquals(cached, AdConfigManager.cachedAdConfig)
    }

    @Test
    fun whitelistedUserIdTurnsMesLoggingOnWhateverTheSampleRate() {
        waitUntil { UserId.cachedUserId.isNotEmpty() }
        // A sample rate of 0 with no whitelist turns logging off; the same rate with the cached id
        // listed turns it on.
        services.configure(config(sampleRate = 0.0))
        sync()
        assertFalse(AdConfigManager.shouldLogMESEvent)

        services.configure(config(sampleRate = 0.0, whitelist = "\"${UserId.cachedUserId}\""))
        sync()
        assertTrue(AdConfigManager.shouldLogMESEvent)
    }
}
