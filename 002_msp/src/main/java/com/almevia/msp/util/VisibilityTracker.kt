/*
 * Reports how many of a view's pixels are on screen. Starting adds a pre-draw listener that posts
 * one delayed check to the handler on each draw. Each check measures the globally visible rect and
 * calls the callback only when the visible or total pixel count differs from the previous check.
 * Stopping removes the listener and any pending check.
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

    private var isTracking: Boolean = false
    /**
     * Coalesces checks: while true, further pre-draws post nothing, so at most one check is
     * pending per 100 ms period.
     */
    private var isVisibilityScheduled: Boolean = false
    /** The observer the listener went on, so a stop after the view's detach still removes it. */
    private var trackedObserver: ViewTreeObserver? = null

    private val onPreDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isTracking) {
            scheduleVisibilityCheck()
        }
        true // Return true to allow drawing to proceed
    }

    private val visibilityRunnable = object : Runnable {
        private val tempRect = Rect()
        // Both start at 0, so a first check on a view with zero width or height that is not
        // visible does not fire the callback.
        private var lastVisiblePixels: Long = 0L
        private var lastTotalPixels: Long = 0L

        override fun run() {
            isVisibilityScheduled = false

            val globallyVisible =
                view.isShown &&
                    view.windowVisibility == View.VISIBLE &&
                    view.getGlobalVisibleRect(tempRect)

            // When the view is hidden or off-screen, the empty rect makes visible pixels 0 while
            // total stays width × height. For example, a 100×50 view reports (0, 5000).
            val visibleRect = if (globallyVisible) tempRect else Rect()
            // Converting to Long before multiplying keeps large dimensions from overflowing Int.
            val visiblePixels = visibleRect.width().toLong() * visibleRect.height().toLong()
            val totalPixels = view.width.toLong() * view.height.toLong()

            if (visiblePixels != lastVisiblePixels || totalPixels != lastTotalPixels) {
                onVisibilityChanged(visiblePixels, totalPixels)
            }

            lastVisiblePixels = visiblePixels
            lastTotalPixels = totalPixels
        }
    }

    fun startTracking() {
        if (!isTracking) {
            isTracking = true
            var observer = view.viewTreeObserver.also { trackedObserver = it }
            if (observer?.isAlive == true) {
                observer.addOnPreDrawListener(onPreDrawListener)
            }
            // Posts an initial check so a view that is already drawn is reported without waiting
            // for another draw.
            scheduleVisibilityCheck()
        }
    }

    fun stopTracking() {
        if (isTracking) {
            isTracking = false
            // Prefers the observer captured at start; if it is no longer alive, the view's current
            // observer is used instead.
            var observer = trackedObserver?.takeIf { it.isAlive } ?: view.viewTreeObserver
            if (observer?.isAlive == true) {
                observer.removeOnPreDrawListener(onPreDrawListener)
            }
            handler.removeCallbacks(visibilityRunnable)
            // Resetting the flag is needed because the removed runnable will not run to clear it,
            // and a later start would otherwise never post a check.
            isVisibilityScheduled = false
        }
    }

    private fun scheduleVisibilityCheck() {
        if (isVisibilityScheduled) return

        isVisibilityScheduled = true
        handler.postDelayed(visibilityRunnable, CHECK_PERIOD)
    }

    companion object {
        private const val CHECK_PERIOD = 100L
    }
}
