/*
 * Reports how many pixels of a view are visible against its full area, through a callback. Each
 * pre-draw pass asks for a check, and repeated requests collapse into one delayed runnable on
 * `handler`. The runnable measures the view's visible rectangle and calls back only when either
 * count has changed. Starting and stopping do nothing if the tracker is already in that state.
 */
package com.almevia.msp.util

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver

class VisibilityTracker(
    private val view: View,
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val onVisibilityChanged: (visiblePixels: Long, totalPixels: Long) -> Unit
) {

    private var isTracking = false
    /**
     * Guards against posting the runnable twice. For example, ten frames drawn within 100 ms
     * produce a single check.
     */
    private var isVisibilityScheduled = false
    /** The observer the listener went on, so a stop after the view's detach still removes it. */
    private var trackedObserver: ViewTreeObserver? = null

    fun startTracking() {
        if (!isTracking) {
            isTracking = true
            val viewTreeObserver = view.viewTreeObserver.also { trackedObserver = it }
            // If the observer is already dead, no listener is attached and only the first
            // scheduled check runs.
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
            }
            // Schedules a first check so a callback can happen even if no draw follows.
            scheduleVisibilityCheck()
        }
    }

    fun stopTracking() {
        if (isTracking) {
            isTracking = false
            val viewTreeObserver = trackedObserver?.takeIf { it.isAlive } ?: view.viewTreeObserver
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnPreDrawListener(onPreDrawListener)
            }
            handler.removeCallbacks(visibilityRunnable)
            // Clearing the flag lets a later `startTracking` schedule again.
            isVisibilityScheduled = false
        }
    }

    private fun scheduleVisibilityCheck() {
        if (isVisibilityScheduled) return
        isVisibilityScheduled = true
        handler.postDelayed(visibilityRunnable, VISIBILITY_THROTTLE_MILLIS)
    }

    private val onPreDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isTracking) scheduleVisibilityCheck()
        // Returning true lets the draw go ahead.
        true
    }

    private val visibilityRunnable = object : Runnable {
        private val tempRect = Rect()
        private var lastVisiblePixels = 0L
        // Both start at 0 and survive stop and start, so an unchanged result is never reported
        // twice. A view that is hidden on its first check sends no callback.
        private var lastTotalPixels = 0L

        override fun run() {
            // Cleared first so the next pre-draw pass can schedule another check.
            isVisibilityScheduled = false
            // A view that is hidden, in an invisible window, or entirely off-screen counts as 0
            // visible pixels.
            if (!view.isShown ||
                view.windowVisibility != View.VISIBLE ||
                !view.getGlobalVisibleRect(tempRect)
            ) {
                tempRect.setEmpty()
            }
            // Multiplies as Long. For example, a 300×250 visible area gives 75000.
            val visiblePixels = tempRect.width().toLong() * tempRect.height()
            val totalPixels = view.width.toLong() * view.height
            if (visiblePixels != lastVisiblePixels || totalPixels != lastTotalPixels) {
                onVisibilityChanged(visiblePixels, totalPixels)
            }
            lastVisiblePixels = visiblePixels
            lastTotalPixels = totalPixels
        }
    }
}

/**
 * The delay in milliseconds between a draw and the visibility check.
 */
private const val VISIBILITY_THROTTLE_MILLIS = 100L
