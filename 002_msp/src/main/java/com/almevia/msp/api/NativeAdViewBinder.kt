/*
 * Immutable set of resource ids that tells NativeAdView which layout to inflate and where each
 * native ad asset lives in it. Instances come only from Builder, whose chainable setters record
 * ids and whose build copies them into the private constructor in a fixed argument order.
 */
package com.almevia.msp.api

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * Argument order here is title, advertiser, body; build must pass values in exactly this order,
 * since all are plain Ints and a swap would still compile.
 */
class NativeAdViewBinder private constructor(
    @param:LayoutRes @field:LayoutRes val layoutResourceId: Int,
    @param:IdRes @field:IdRes val titleTextViewId: Int,
    @param:IdRes @field:IdRes val advertiserTextViewId: Int,
    @param:IdRes @field:IdRes val bodyTextViewId: Int,
    @param:IdRes @field:IdRes val callToActionViewId: Int,
    @param:IdRes @field:IdRes val mediaViewId: Int,
    @param:IdRes @field:IdRes val optionsViewId: Int
) {

    class Builder {

        /**
         * Every id defaults to 0 when its setter is never called; build performs no check, so
         * unset ids reach NativeAdView as 0.
         */
        private var layoutResourceId = 0
        private var titleTextViewId = 0
        private var advertiserTextViewId = 0
        private var bodyTextViewId = 0
        private var callToActionViewId = 0
        private var mediaViewId = 0
        private var optionsViewId = 0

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

        fun optionsViewId(@IdRes optionsViewId: Int): Builder {
            this.optionsViewId = optionsViewId
            return this
        }

        /**
         * Each call creates a new binder, so the builder can be reused.
         */
        fun build(): NativeAdViewBinder {
            return NativeAdViewBinder(
                layoutResourceId,
                titleTextViewId,
                advertiserTextViewId,
                bodyTextViewId,
                callToActionViewId,
                mediaViewId,
                optionsViewId
            )
        }
    }
}
