/*
 * Fires an optional impression callback once, the first time the tracker reports any visible
 * pixels. Tracking starts at once if the view is already attached. An attach-state listener then
 * starts tracking on each attach and stops it on each detach.
 */
package com.almevia.msp.util

import android.view.View

internal class AdViewHelper(
    private val view: View,
    private var onImpression: (() -> Unit)? = null,
) {
    private val visibilityTracker = VisibilityTracker(
        view = view,
        onVisibilityChanged = { totalVisiblePx, totalPx ->
            // Fire the impression callback only once, on first visibility
            if (totalVisiblePx > 0) {
                this@AdViewHelper.onImpression?.invoke()
                // Clearing the field turns later visibility reports into no-ops.
                this@AdViewHelper.onImpression = null
            }
        }
    )
    private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            visibilityTracker.startTracking()
        }

        override fun onViewDetachedFromWindow(v: View) {
            visibilityTracker.stopTracking()
        }
    }

    init {
        if (view.isAttachedToWindow) {
            onAttachStateChangeListener.onViewAttachedToWindow(view)
        }
        view.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }
}
