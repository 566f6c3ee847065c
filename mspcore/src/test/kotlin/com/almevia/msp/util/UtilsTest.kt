/*
 * Tests of the SDK's utility functions. These cover debugger choices turned into request values
 * and test params, and bidder, bucket and country data read from JSON or maps. They also cover
 * formatted timezone and battery values, device, SDK and app signals, raw resources and tracking
 * URLs. Tests that change the default time zone or locale restore it in `finally`, so later tests
 * are unaffected.
 */
package com.almevia.msp.util

import android.os.BatteryManager
import com.almevia.mes.protos.SdkPlatform
import com.almevia.msp.context
import com.almevia.msp.debug.MULTI_FORMAT
import com.almevia.msp.debug.convertToValue
import com.almevia.msp.debug.getTestParams
import com.almevia.msp.waitUntil
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun debuggerChoicesBecomeValuesAndTestParams() {
        // Display names map to "msp_"-prefixed network values, and `MULTI_FORMAT` and "Image" map
        // to lowercase values.
        assertEquals(listOf("msp_fb", "msp_nova", "msp_pubmatic", "multi_format", "image"),
            listOf("Facebook", "Nova", "Pubmatic", MULTI_FORMAT, "Image").map { convertToValue(it) })

        // "vertical" with "yes" is expected to give `is_vertical` true plus a layout entry.
        assertEquals(
            mapOf("test_ad" to true, "ad_network" to "msp_nova", "creative_type" to "video", "is_vertical" to true,
                "layout" to "cancel_top_right"),
            getTestParams("msp_nova", "video", "vertical", "yes")
        )
        // Capitalised "Vertical" is expected to give false, and with these arguments there is no
        // layout key.
        val plain = getTestParams("msp_google", "image", "Vertical", "no")
        assertEquals(false, plain["is_vertical"])
        assertTrue("layout" !in plain)
    }

    @Test
    fun bidderAndBucketsAreReadFromGoodJsonOnly() {
        assertEquals("nova", getBidder("""{"ext": {"prebid": {"meta": {"adaptercode": "nova"}}}}"""))
        // A missing adaptercode and unparsable JSON both give "" rather than throwing.
        assertEquals(listOf("", ""), listOf(getBidder("""{"ext": {"prebid": {}}}"""), getBidder("{broken")))

        val buckets = JSONObject("""{"exp_bucket_list": ["a", "", "b"]}""")
        // Empty entries are dropped. A plain Map in place of a JSONObject gives an empty list, as
        // does a null map.
        assertEquals(listOf("a", "b"), getBuckets(mapOf("msp_exp_bucket_info" to buckets)))
        assertEquals(emptyList<String>(), getBuckets(mapOf("msp_exp_bucket_info" to mapOf("exp_bucket_list" to listOf("a")))))
        assertEquals(emptyList<String>(), getBuckets(null))
        assertEquals("US", getInferredCountry(mapOf("inferred_country" to "US")))
    }

    @Test
    fun timezoneKeepsItsSignWestOfUtc() {
        val saved = TimeZone.getDefault()
        try {
            // A half-hour offset west of UTC must keep its minus sign and minutes; +05:45 checks a
            // quarter-hour offset.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:30"))
            assertEquals("-05:30", getDeviceTimezone())
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:45"))
            assertEquals("+05:45", getDeviceTimezone())
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun batteryLevelKeepsItsDotInACommaLocale() {
        val saved = Locale.getDefault()
        try {
            // German formats decimals with a comma, yet capacity 85 must come out as "0.85" with a
            // dot.
            Locale.setDefault(Locale.GERMANY)
            shadowOf(context.getSystemService(BatteryManager::class.java))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85)
            val params = mutableMapOf<String, Any>()
            setBatteryStatusAndLevel(context, params)
            assertEquals("0.85", params["battery_level"])
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun signalsAreFilledFromTheContext() {
        val sdk = getSDKSignal(context)
        assertEquals(SdkPlatform.SDK_PLATFORM_ANDROID, sdk.sdkPlatform)
        // A second call must give the same uuid.
        assertEquals(sdk.uuid, getSDKSignal(context).uuid)
        assertEquals("ai.themsp.mspcore", getAppSignal().bundle_id)

        val device = runBlocking { getDeviceSignal(context) }
        assertEquals(listOf("Android", "m", "portrait"), listOf(device.os, device.font_size, device.orientation))
        assertEquals("00000000-0000-0000-0000-000000000000", device.adidsha1)
    }

    @Test
    fun rawResourceIsReadAndUrlsAreHit() {
        // A framework raw resource stands in for any readable, non-empty raw file.
        assertTrue(loadJSONFromRaw(context, android.R.raw.loaderror).isNotEmpty())

        val hits = AtomicInteger()
        // Port 0 lets the system pick a free loopback port. The wait below allows for the hit
        // arriving after `trackUrl` returns.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 sends status 200 with no response body.
        server.createContext("/win") { hits.incrementAndGet(); it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        try {
            trackUrl("http://127.0.0.1:${server.address.port}/win?price=2.5")
            waitUntil { hits.get() == 1 }
        } finally {
            server.stop(0)
        }
    }
}
