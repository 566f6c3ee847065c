/*
 * Checks NativeAdView against a native ad loaded with custom title, body, call-to-action and icon
 * values. Every binder slot is filled, and clicks reach the listener. The impression is counted
 * once however often the view is attached, and destroy detaches the view. VisibilityTracker
 * reports visible against total pixels. loadNativeAd starts the SDK itself, so each test that uses
 * it begins from a fresh start.
 */
package com.almevia.msp.api

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.msp.RecordingListener
import com.almevia.msp.context
import com.almevia.msp.nativeAdViewBinder
import com.almevia.msp.request
import com.almevia.msp.settle
import com.almevia.msp.startActivity
import com.almevia.msp.startSdk
import com.almevia.msp.tracked
import com.almevia.msp.util.VisibilityTracker
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdViewTest {
    /**
     * Shared by loadNativeAd and the assertions, so heard holds every event of the one ad.
     */
    private val listener = RecordingListener()

    private val binder = nativeAdViewBinder()

    private fun loadNativeAd(): NativeAd {
        startSdk()
        // Custom values that the ad shows in place of its defaults; the icon_url is what gives the
        // icon slot an ImageView.
        val params = mapOf("title" to "Sale", "body" to "Half price", "cta" to "Buy", "icon_url" to "http://127.0.0.1:9/i.png")
        AdLoader().loadAd("solo-android-native", listener, request("solo-android-native", customParams = params))
        waitUntil { listener.heard.isNotEmpty() }
        return AdLoader().getAd("solo-android-native") as NativeAd
    }

    @Test
    fun fillsEverySlotOfTheBinderAndPreparesTheView() {
        val ad = loadNativeAd()
        val view = NativeAdView(ad, binder, context)

        // The advertiser slot shows the network name, Nova, because no custom value sets it.
        assertEquals(listOf("Sale", "Half price", "Nova", "Buy"),
            listOf(view.adTitleView, view.adBodyView, view.advertiserView, view.adCallToActionView).map { it?.text.toString() })
        assertSame(ad.mediaView, view.adMediaView?.getChildAt(0))
        assertSame(ad.optionsView, view.adOptionsView?.getChildAt(0))
        assertTrue(view.adIconView?.getChildAt(0) is ImageView)

        // A click anywhere on the whole view is reported as the ad's click.
        view.performClick()
        assertEquals(listOf("loaded solo-android-native", "clicked"), listener.heard)
    }

    @Test
    fun impressionFiresOnceWhenTheViewFirstShowsAndDestroyRemovesIt() {
        val ad = loadNativeAd()
        val view = NativeAdView(ad, binder, context)
        val activity = startActivity()
        val frame = FrameLayout(activity).also { activity.setContentView(it) }
        frame.addView(view)
        waitUntil { "impression" in listener.heard }

        // Detaching and re-attaching must not raise a second impression, on the listener or in the
        // tracker.
        frame.removeView(view)
        frame.addView(view)
        settle()
        assertEquals(1, listener.heard.count { it == "impression" })
        assertEquals(1, tracked<MesAdImpressionEvent>().size)

        // Destroying the ad removes its view from the frame.
        ad.destroy()
        assertNull(view.parent)
    }

    @Test
    fun visibilityTrackerReportsVisibleAndTotalPixels() {
        val activity = startActivity()
        val view = View(activity)
        // A 100 by 50 view, so 5000 pixels in total, all on screen.
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(100, 50)) })
        val reports = mutableListOf<Pair<Long, Long>>()
        VisibilityTracker(view) { visible, total -> reports += visible to total }.startTracking()
        waitUntil { reports.isNotEmpty() }
        assertEquals(5000L to 5000L, reports.last())

        // Once the view is invisible, the next report gives 0 visible out of the same 5000.
        view.visibility = View.INVISIBLE
        view.invalidate()
        waitUntil { reports.last() == 0L to 5000L }
    }
}
