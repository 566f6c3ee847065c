/*
 * Robolectric tests of the mediation debugger screen, driven the way a user would drive it. Each
 * test starts the SDK and opens the debugger from a plain host activity. It then replays the
 * intent that `showMediationDebugger` asked the host to start, and waits for the network list to
 * fill. The helpers read each titled list through its RecyclerView's attached rows, a row's text
 * and its selection marker. The tests cover which rows are selected or shown, the placement popup,
 * a load refused for lack of a placement, an interstitial shown and then destroyed, and the extras
 * handed to the native ad screen.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almevia.msp.MSPManager
import com.almevia.msp.startSdk
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebuggerTest {
    private lateinit var debugger: DebugActivity

    @Before
    fun openDebugger() {
        startSdk()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MSPManager.showMediationDebugger(host)
        // Robolectric records the started intent instead of launching it, so the next line builds
        // `DebugActivity` from that intent itself.
        val intent = shadowOf(host).nextStartedActivity
        debugger = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        // The option lists fill after setup returns; without this wait, the tests would read empty
        // lists.
        waitUntil { rows(R.id.ad_network).isNotEmpty() }
    }

    private fun rows(listId: Int): List<View> {
        // `childCount` counts only the rows the RecyclerView has laid out, not every adapter item,
        // so the lists are read after layout.
        val recycler = debugger.findViewById<View>(listId).findViewById<RecyclerView>(R.id.titled_list_view_recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun View.text() = findViewById<TextView>(R.id.item_text).text.toString()

    private fun texts(listId: Int) = rows(listId).map { it.text() }

    /**
     * A row counts as selected when its `item_selected` marker is `VISIBLE`; the result keeps the
     * lists' order.
     */
    private fun selected(listId: Int) =
        rows(listId).filter { it.findViewById<View>(R.id.item_selected).visibility == View.VISIBLE }.map { it.text() }

    private fun select(listId: Int, text: String) {
        // `first` throws if no row has that text. The wait then holds until that row is the only
        // selected one, so the caller sees the settled state.
        rows(listId).first { it.text() == text }.performClick()
        waitUntil { selected(listId) == listOf(text) }
    }

    private fun visibility(id: Int) = debugger.findViewById<View>(id).visibility

    /**
     * Records every entry of the latest popup before clicking position 0, which should make the
     * first placement the chosen one, as the placement test checks.
     */
    private fun pickPlacement(): List<String> {
        debugger.findViewById<View>(R.id.tv_placement_id).performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        val placements = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        list.performItemClick(null, 0, 0)
        return placements
    }

    /**
     * Depth-first walk collecting the text of every TextView, buttons included since a Button is a
     * TextView. Views of other kinds add nothing.
     */
    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showMediationDebuggerOpensTheOptionLists() {
        assertEquals(listOf("Google", "Facebook", "Nova", "Pubmatic"), texts(R.id.ad_network))
        assertEquals(listOf("Native", "Interstitial"), texts(R.id.ad_format))
        assertEquals(listOf("Image", "Video"), texts(R.id.ad_creative_type))
        // Nova is expected preselected before any click.
        assertEquals(listOf("Nova"), selected(R.id.ad_network))
    }

    @Test
    fun selectingAnItemSelectsItAloneAndShowsOnlyTheRowsThatApply() {
        // Before any choice all three rows are shown. Picking Native hides layout and high
        // engagement, and switching the network to Google also hides creative type.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(visibility(R.id.ad_creative_type), visibility(R.id.ad_layout), visibility(R.id.ad_high_engagement)))

        select(R.id.ad_format, "Native")
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(visibility(R.id.ad_creative_type), visibility(R.id.ad_layout), visibility(R.id.ad_high_engagement)))

        select(R.id.ad_network, "Google")
        assertEquals(View.GONE, visibility(R.id.ad_creative_type))
    }

    @Test
    fun placementPopupOffersTheAndroidPlacementsOfTheConfig() {
        assertEquals(listOf("feed-android-native", "solo-android-native"), pickPlacement())
        assertEquals("feed-android-native", debugger.findViewById<TextView>(R.id.tv_placement_id).text.toString())
    }

    @Test
    fun loadWithoutPlacementShowsTheHint() {
        debugger.findViewById<View>(R.id.btn_load_ad).performClick()
        // The snackbar view is attached after the click, so until then the lookup gives null.
        waitUntil { debugger.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        val hint = debugger.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(debugger.getString(R.string.debugger_lack_of_placement_hint), hint.text.toString())
        // No started activity shows the load was refused rather than sent on.
        assertNull(shadowOf(debugger).nextStartedActivity)
    }

    @Test
    fun loadInterstitialShowsItAndDestroyRemovesIt() {
        pickPlacement()
        debugger.findViewById<View>(R.id.btn_load_ad).performClick()
        val content = debugger.findViewById<ViewGroup>(android.R.id.content)
        waitUntil { allTexts(content).any { it.startsWith("Nova interstitial ad") } }

        debugger.findViewById<View>(R.id.btn_destroy).performClick()
        // Checked without waiting, so destroy must remove the ad's view at once.
        assertEquals(false, allTexts(content).any { it.startsWith("Nova interstitial ad") })
    }

    @Test
    fun loadNativeStartsTheAdScreenWithTheChoices() {
        select(R.id.ad_format, "Native")
        select(R.id.ad_creative_type, "Image")
        pickPlacement()
        debugger.findViewById<View>(R.id.btn_load_ad).performClick()

        val intent = shadowOf(debugger).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component?.className)
        // Network "msp_nova" comes from the default selection. Layout "vertical" and high
        // engagement "no" were never touched, so they are the defaults.
        assertEquals(
            listOf("msp_nova", "native", "image", "vertical", "no", "feed-android-native"),
            listOf(KEY_NETWORK, KEY_FORMAT, KEY_CREATIVE_TYPE, KEY_LAYOUT, KEY_HIGH_ENGAGEMENT, KEY_PLACEMENT_ID)
                .map { intent.getStringExtra(it) }
        )
    }
}
