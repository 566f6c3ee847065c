/*
 * Reports a view's first visible impression: a visibility tracker runs only while the view is
 * attached to a window, started and stopped by an attach-state listener.
 */
package com.almevia.msp.util

import android.view.View

class AdViewHelper(
  private val view: View,
  private var onImpression: (() -> (Unit))? = null,
) {

  // Fires the impression callback once, as soon as any pixel is visible.
  private val visibilityTracker = VisibilityTracker(view) { visiblePixels, _ ->
    if (visiblePixels > 0L) {
      onImpression?.invoke()
      onImpression = null
    }
  }

  private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
      visibilityTracker.startTracking()
    }

    override fun onViewDetachedFromWindow(v: View) {
      visibilityTracker.stopTracking()
    }
  }

  init {
    // The listener only hears later attach events, so a view that is already attached starts
    // tracking here.
    if (view.isAttachedToWindow) {
      onAttachStateChangeListener.onViewAttachedToWindow(view)
    }
    view.addOnAttachStateChangeListener(onAttachStateChangeListener)
  }
}
