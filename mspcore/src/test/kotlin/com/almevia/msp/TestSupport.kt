package com.almevia.msp

import ai.themsp.standin.LocalServices
import ai.themsp.standin.StandInAdapterProvider
import ai.themsp.standin.StandInBidderProvider
import ai.themsp.mspcore.R
import android.app.Activity
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.almevia.mes.android.MesTracker
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.api.NativeAdViewBinder
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

const val ORG = 7
const val APP = 42

fun config(placements: String = PLACEMENTS, sampleRate: Double = 1.0, whitelist: String = "") = """
    {"ad_config": {"orgId": $ORG, "appId": $APP, "bundle": "ai.themsp.mspcore", "placements": [$placements]},
     "log_config": {"log_sample_rate": $sampleRate, "msp_id_whitelist": [$whitelist]}}
""".trimIndent()

const val PLACEMENTS = """
    {"placement_id": "feed-android-native", "auction_timeout": 3000, "bidders": [
        {"name": "google", "bidder_placement_id": "google-feed", "price": 1.5},
        {"name": "nova", "bidder_placement_id": "nova-feed", "price": 2.5}]},
    {"placement_id": "solo-android-native", "auction_timeout": 3000, "bidders": [
        {"name": "nova", "bidder_placement_id": "nova-solo", "price": 1.0}]},
    {"placement_id": "feed-ios-native", "auction_timeout": 3000, "bidders": [
        {"name": "nova", "bidder_placement_id": "nova-ios", "price": 1.0}]}
"""

/** The app's init parameters; each start tracks into a tracker of its own. */
class AppParameters(
    override val orgId: Int = ORG,
    override val appId: Int = APP,
    private val parameters: Map<String, Any> = emptyMap(),
    override val mesHostUrl: String = "https://mes.test/${UUID.randomUUID()}/",
) : InitializationParameters {
    override fun getParameters() = parameters
    override fun hasUserConsent() = true
    override fun isAgeRestrictedUser() = false
    override fun isDoNotSell() = false
    override fun getConsentString() = ""
    override fun isInTestMode() = true
}

/** One stand-in service per test JVM: the SDK reads the service URLs once. */
val services: LocalServices by lazy { LocalServices.start(config()) }

val context: Context
    get() = RuntimeEnvironment.getApplication()

/** Runs the main looper, its clock keeping pace with real time, until [condition] holds. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
}

/** Lets queued work on the main looper and the IO threads settle for [ms]. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    waitUntil { System.currentTimeMillis() >= end }
}

/** Starts the SDK as an app does, with the stand-in networks, and waits for the ad config. */
fun startSdk(
    params: AppParameters = AppParameters(),
    networks: Set<AdNetwork> = setOf(AdNetwork.Google, AdNetwork.Nova),
    latencyMs: Map<AdNetwork, Long> = emptyMap(),
): List<MSPInitStatus> {
    services
    // What the system does for the app at start: the providers of its merged manifest are created.
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    val statuses = mutableListOf<MSPInitStatus>()
    MSPManager.adNetworkAdapterProvider = StandInAdapterProvider(networks, latencyMs)
    MSPManager.bidderProvider = StandInBidderProvider()
    val fetches = services.callCount("getAdConfig")
    MSPManager.init(params, object : MSPInitListener {
        override fun onComplete(status: MSPInitStatus, message: String) {
            statuses += status
        }
    }, context, System.currentTimeMillis())
    waitUntil { services.callCount("getAdConfig") > fetches }
    settle()
    return statuses
}

val tracker: MesTracker
    get() = MSPManager.mesTracker!!

inline fun <reified T> tracked(): List<T> = tracker.events.filterIsInstance<T>()

fun request(placementId: String, format: AdFormat = AdFormat.NATIVE, customParams: Map<String, Any> = emptyMap()) =
    AdRequest.Builder(format).setContext(context).setPlacement(placementId).setCustomParams(customParams).build()

/** Records what an AdListener hears, and on which thread. */
class RecordingListener : AdListener {
    val heard = mutableListOf<String>()
    var onMainThread = true

    private fun hear(event: String) {
        onMainThread = onMainThread && android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
        heard += event
    }

    override fun onError(msg: String) = hear("error: $msg")
    override fun onAdLoaded(placementId: String) = hear("loaded $placementId")
    override fun onAdDismissed(ad: MSPAd) = hear("dismissed")
    override fun onAdImpression(ad: MSPAd) = hear("impression")
    override fun onAdClicked(ad: MSPAd) = hear("clicked")
}

/** Robolectric leaves a shown activity's window invisible to its views; a device makes it visible. */
fun Activity.showWindow() {
    val root = window.decorView.parent
    root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
}

fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { showWindow() }

/** The binder an app writes for the library's native_ad layout. */
fun nativeAdViewBinder(): NativeAdViewBinder = NativeAdViewBinder.Builder().layoutResourceId(R.layout.native_ad)
    .titleTextViewId(R.id.ad_title_text_view).advertiserTextViewId(R.id.advertiser_text_view)
    .bodyTextViewId(R.id.ad_body_text_view).callToActionViewId(R.id.cta_button)
    .mediaViewId(R.id.ad_media_view_container).optionsViewId(R.id.options_view)
    .iconViewId(R.id.icon_image_view).build()
