/*
 * Runs the SDK end to end as an app would. It reads the ad config JSON, starts LocalServices on
 * it, initialises MSPManager with the local adapter and bidder providers, and then loads and gets
 * each configured placement in turn. Results go to the console through say. The first native ad is
 * rendered in a NativeAdView, and the mediation debugger is opened from the intent the SDK
 * started; each of the two screens is saved as a PNG by save. Init must have called both service
 * endpoints before any placement is loaded.
 */
package ai.themsp.example

import ai.themsp.standin.LocalServices
import ai.themsp.standin.StandInAdapterProvider
import ai.themsp.standin.StandInBidderProvider
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.almevia.msp.AppParameters
import com.almevia.msp.MSPManager
import com.almevia.msp.RecordingListener
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.InterstitialAd
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.nativeAdViewBinder
import com.almevia.msp.settle
import com.almevia.msp.showWindow
import com.almevia.msp.waitUntil
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The example app: Robolectric plays the device. Started on its own (see README), not in the tests.
 * Input: the stand-in services' config, -Dexample.config (default example/ad-config.json).
 * Output: what the SDK reported, on the console; a PNG of each screen in -Dexample.out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleApp {
    /**
     * run reads this file twice: once as the LocalServices config, and once, through its ad_config
     * object, for the SDK's org, app and placements. The default path is relative to the working
     * directory.
     */
    private val configFile = File(System.getProperty("example.config", "../example/ad-config.json"))
    /**
     * Created up front, so save can write the PNGs without checking for the folder.
     */
    private val outDir = File(System.getProperty("example.out", "target/example")).apply { mkdirs() }

    private fun say(line: String) = println("[example] $line")

    /**
     * Draws the activity's whole decor view into an ARGB bitmap and writes it at full quality;
     * Bitmap.createBitmap throws if the view has not been laid out to a non-zero size.
     */
    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(outDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("screen saved: ${file.canonicalPath}")
    }

    @Test
    fun run() {
        val config = configFile.readText()
        val adConfig = JSONObject(config).getJSONObject("ad_config")
        val services = LocalServices.start(config)
        say("stand-in services at ${services.url}, config ${configFile.canonicalPath}")
        // Creates the lifecycle provider that the system would start from the app's manifest,
        // since Robolectric does not create it by itself.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // showWindow marks the host's window visible to its views, so that views drawn and tracked
        // later see themselves shown.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get().apply { showWindow() }

        // The app's part: providers, then init.
        MSPManager.adNetworkAdapterProvider = StandInAdapterProvider()
        MSPManager.bidderProvider = StandInBidderProvider()
        // orgId and appId come from ad_config, so getInt throws if either is missing; the map
        // carries a ppid for the user.
        val params = AppParameters(adConfig.getInt("orgId"), adConfig.getInt("appId"), mapOf("ppid" to "example-user"), "https://mes.local/")
        MSPManager.init(params, object : MSPInitListener {
            override fun onComplete(status: MSPInitStatus, message: String) = say("init: $status ($message)")
        }, host, System.currentTimeMillis())
        // Proceeds only once init has called both the config and the user-id endpoints; waitUntil
        // fails after its default timeout.
        waitUntil { services.callCount("getAdConfig") > 0 && services.callCount("getId") > 0 }
        settle(500)

        var nativeAd: NativeAd? = null
        val placements = adConfig.getJSONArray("placements")
        for (i in 0 until placements.length()) {
            val placementId = placements.getJSONObject(i).getString("placement_id")
            val listener = RecordingListener()
            // Each placement gets its own RecordingListener and a MULTI_FORMAT request, so the
            // SDK's result decides which ad type comes back.
            AdLoader().loadAd(placementId, listener, AdRequest.Builder(AdFormat.MULTI_FORMAT).setContext(host).setPlacement(placementId).build())
            waitUntil { listener.heard.isNotEmpty() }
            say("$placementId: listener heard ${listener.heard}")
            val ad = AdLoader().getAd(placementId)
            // Names the first ad class that matches; a null ad, or one of another type, prints as
            // no ad.
            val kind = listOf(NativeAd::class, BannerAdView::class, InterstitialAd::class).firstOrNull { it.isInstance(ad) }
            say("$placementId: got ${kind?.simpleName ?: "no ad"} adInfo=${ad?.adInfo}")
            // Only the first native ad is kept for the screenshot; later native ads are ignored.
            if (ad is NativeAd && nativeAd == null) nativeAd = ad
        }

        nativeAd?.let { ad ->
            host.setContentView(FrameLayout(host).apply { addView(NativeAdView(ad, nativeAdViewBinder(), host)) })
            settle(500)
            save(host, "native-ad")
        }

        MSPManager.showMediationDebugger(host)
        // Robolectric records the intent that showMediationDebugger started but does not launch
        // it, so the debugger activity is built here from that intent.
        val debugger = Robolectric.buildActivity(
            com.almevia.msp.debug.DebugActivity::class.java, org.robolectric.Shadows.shadowOf(host).nextStartedActivity
        ).setup().get()
        settle(1000)
        save(debugger, "mediation-debugger")

        say("user id: ${com.almevia.msp.util.UserId.cachedUserId}")
        // Skipped when there is no tracker; otherwise lists each tracked event by its class name.
        MSPManager.mesTracker?.events?.forEach { say("tracked ${it.javaClass.simpleName}") }
        services.close()
    }
}
