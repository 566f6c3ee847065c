/*
 * Opens AdActivity for the msp_nova network on one placement and checks what lands in its ad
 * container. The screen's own request brings a banner. Further native loads through AdLoadListener
 * replace it with a NativeAdView, whose icon view is hidden when the ad has no icon and holds one
 * child when it has.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.context
import com.almevia.msp.request
import com.almevia.msp.startSdk
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdActivityTest {
    private lateinit var screen: AdActivity
    private lateinit var container: FrameLayout

    @Before
    fun openAdScreen() {
        // Every AdNetwork is started, so the screen finds whichever network its request reaches.
        startSdk(networks = AdNetwork.entries.toSet())
        val intent = Intent(context, AdActivity::class.java)
            .putExtra(KEY_NETWORK, "msp_nova")
            .putExtra(KEY_PLACEMENT_ID, "solo-android-native")
        screen = Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
        container = screen.findViewById(R.id.ad_container)
    }

    @Test
    fun bannerOfTheRequestLandsInTheContainer() {
        // Waits for the banner's text view, then checks that the container holds only that one
        // view.
        waitUntil { (container.getChildAt(0) as? TextView)?.text == "Amazon banner ad" }
        assertEquals(1, container.childCount)
    }

    private fun loadNative(customParams: Map<String, Any>): NativeAdView {
        // Waits for the screen's banner first, so the native view found afterwards belongs to the
        // new load.
        waitUntil { (container.getChildAt(0) as? TextView)?.text == "Amazon banner ad" }
        // the screen's own request left its banner config in force for its placement: use another one
        AdLoader().loadAd("feed-android-native", AdLoadListener(container, screen), request("feed-android-native", customParams = customParams))
        waitUntil { container.getChildAt(0) is NativeAdView }
        return container.getChildAt(0) as NativeAdView
    }

    @Test
    fun nativeAdLandsInTheContainerAndHidesTheIconWithoutOne() {
        val view = loadNative(emptyMap())
        assertEquals("Nova native ad", view.adTitleView?.text.toString())
        // With no icon_url, the icon view is set to GONE.
        assertEquals(View.GONE, container.findViewById<View>(R.id.icon_image_view).visibility)
    }

    @Test
    fun nativeAdWithAnIconKeepsTheIconView() {
        // An icon_url keeps the icon view visible, holding the one image view added for it.
        loadNative(mapOf("icon_url" to "http://127.0.0.1:9/icon.png"))
        val icon = container.findViewById<ViewGroup>(R.id.icon_image_view)
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(1, icon.childCount)
    }
}
