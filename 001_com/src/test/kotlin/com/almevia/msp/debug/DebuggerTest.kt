package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almevia.msp.MSPManager
import com.almevia.msp.debug.ui.TitledListView
import com.almevia.msp.startSdk
import com.almevia.msp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebuggerTest {
    private fun openDebugger(): DebugActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MSPManager.showMediationDebugger(host)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
    }

    private fun DebugActivity.texts(listId: Int): List<String> {
        val recycler = findViewById<TitledListView>(listId).findViewById<RecyclerView>(R.id.titled_list_view_recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.item_text).text.toString() }
    }

    @Test
    fun showMediationDebuggerOpensTheOptionLists() {
        startSdk()
        val debugger = openDebugger()
        waitUntil { debugger.texts(R.id.ad_network).isNotEmpty() }
        assertEquals(listOf("Google", "Facebook", "Nova", "Pubmatic"), debugger.texts(R.id.ad_network))
        assertEquals(listOf("Native", "Interstitial"), debugger.texts(R.id.ad_format))
        assertEquals(View.VISIBLE, debugger.findViewById<View>(R.id.ad_high_engagement).visibility)
    }
}
