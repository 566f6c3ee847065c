/*
 * STAND-IN for the maker's MES event-tracker library (not served by any registry). It sends
 * nothing: each tracker keeps, in order, every event it is asked to track and logs it, so a run or
 * a test can see what the SDK reported.
 */
package com.almevia.mes.android

import android.util.Log
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdHideEvent
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.mes.android.data.MesAdReportEvent
import com.almevia.mes.android.data.MesAdRequestEvent
import com.almevia.mes.android.data.MesAdResponseEvent
import com.almevia.mes.android.data.MesGetAdEvent
import com.almevia.mes.android.data.MesLoadAdEvent
import com.almevia.mes.android.data.MesSdkInitEvent
import com.almevia.mes.android.data.MesUserSignalEvent
import com.almevia.mes.protos.GetAdEvent

class MesTracker private constructor(val host: String) {
    private val tracked = mutableListOf<Any>()

    /** A copy of everything tracked so far, oldest first. */
    val events: List<Any>
        get() = synchronized(tracked) { tracked.toList() }

    private fun record(event: Any) {
        synchronized(tracked) { tracked.add(event) }
        Log.i("MesTracker", "$host <- $event")
    }

    fun trackAdImpression(event: MesAdImpressionEvent) = record(event)
    fun trackAdClick(event: MesAdClickEvent) = record(event)
    fun trackUserSignal(event: MesUserSignalEvent) = record(event)
    fun trackSdkInit(event: MesSdkInitEvent) = record(event)
    fun trackLoadAd(event: MesLoadAdEvent) = record(event)
    fun trackGetAd(event: MesGetAdEvent) = record(event)
    fun trackGetAd(event: GetAdEvent) = record(event)
    fun trackAdHide(event: MesAdHideEvent) = record(event)
    fun trackAdReport(event: MesAdReportEvent) = record(event)
    fun trackAdRequest(event: MesAdRequestEvent) = record(event)
    fun trackAdResponse(event: MesAdResponseEvent) = record(event)

    companion object {
        private val trackers = mutableMapOf<String, MesTracker>()

        /** One tracker per host. */
        fun obtain(host: String): MesTracker = synchronized(trackers) {
            trackers.getOrPut(host) { MesTracker(host) }
        }
    }
}
