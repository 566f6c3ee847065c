/*
 * Carries the layout resource and view ids that NativeAdView uses to inflate a layout and place
 * each ad asset. The constructor is private, so instances come only from Builder. Every id starts
 * at 0 unless a setter is called. The layout id is the one value NativeAdView needs in every case,
 * because it inflates that layout first. The other ids only feed lookups whose null results are
 * skipped.
 */
package com.almevia.msp.api

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

class NativeAdViewBinder private constructor(
  @LayoutRes val layoutResourceId: Int,
  @IdRes val titleTextViewId: Int,
  @IdRes val advertiserTextViewId: Int,
  @IdRes val bodyTextViewId: Int,
  @IdRes val callToActionViewId: Int,
  @IdRes val mediaViewId: Int,
  @IdRes val iconViewId: Int,
  @IdRes val optionsViewId: Int
) {
  /**
   * Each setter stores one value and returns this builder; build() can be called again and each
   * call yields a separate binder holding the values set so far.
   */
  class Builder {

    @LayoutRes
    private var layoutResourceId = 0

    /**
     * The IdRes and LayoutRes annotations are checked only by lint; at runtime any Int is
     * accepted.
     */
    @IdRes
    private var titleTextViewId: Int = 0

    @IdRes
    private var advertiserTextViewId: Int = 0

    @IdRes
    private var bodyTextViewId: Int = 0

    @IdRes
    private var callToActionViewId: Int = 0

    @IdRes
    private var mediaViewId: Int = 0

    @IdRes
    private var iconViewId: Int = 0

    @IdRes
    private var optionsViewId: Int = 0

    fun layoutResourceId(@LayoutRes layoutResourceId: Int): Builder {
      this.layoutResourceId = layoutResourceId
      return this
    }

    fun titleTextViewId(@IdRes titleTextViewId: Int): Builder {
      this.titleTextViewId = titleTextViewId
      return this
    }

    fun advertiserTextViewId(@IdRes advertiserTextViewId: Int): Builder {
      this.advertiserTextViewId = advertiserTextViewId
      return this
    }

    fun bodyTextViewId(@IdRes bodyTextViewId: Int): Builder {
      this.bodyTextViewId = bodyTextViewId
      return this
    }

    fun callToActionViewId(@IdRes callToActionViewId: Int): Builder {
      this.callToActionViewId = callToActionViewId
      return this
    }

    fun mediaViewId(@IdRes mediaViewId: Int): Builder {
      this.mediaViewId = mediaViewId
      return this
    }

    fun iconViewId(@IdRes iconViewId: Int): Builder {
      this.iconViewId = iconViewId
      return this
    }

    fun optionsViewId(@IdRes optionsViewId: Int): Builder {
      this.optionsViewId = optionsViewId
      return this
    }

    /**
     * Named arguments keep the eight Int values from being matched purely by position, where a
     * swapped pair would still compile.
     */
    fun build(): NativeAdViewBinder {
      return NativeAdViewBinder(
        layoutResourceId = layoutResourceId,
        titleTextViewId = titleTextViewId,
        advertiserTextViewId = advertiserTextViewId,
        bodyTextViewId = bodyTextViewId,
        callToActionViewId = callToActionViewId,
        mediaViewId = mediaViewId,
        iconViewId = iconViewId,
        optionsViewId = optionsViewId
      )
    }
  }
}
