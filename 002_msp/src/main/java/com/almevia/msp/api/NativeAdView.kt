/*
 * Inflates a layout described by a NativeAdViewBinder, fills its text views from a NativeAd, and
 * places the ad's media and options views into their containers. It then hands itself to the ad so
 * the network can register interaction. Only the three-argument constructor that takes a NativeAd
 * and a binder does this binding; the standard View constructors leave every asset reference null.
 * The public getters expose the bound children read-only.
 */
package com.almevia.msp.api

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * This class takes in a native ad from an SSP and binds it to a native ad view.
 * NOTE: The native ad might come from any SSP and will be of a generic NativeAd type so the binding logic should be completely common.
 */
class NativeAdView : FrameLayout {

    private var view: View? = null
    val adTitleView: TextView?
        get() = titleTextView
    val adBodyView: TextView?
        get() = bodyTextView
    val advertiserView: TextView?
        get() = advertiserTextView
    val adCallToActionView: TextView?
        get() = callToActionTextView
    val adMediaView: ViewGroup?
        get() = mediaView
    val adOptionsView: ViewGroup?
        get() = optionsView
    private var titleTextView: TextView? = null
    private var bodyTextView: TextView? = null
    private var advertiserTextView: TextView? = null
    private var callToActionTextView: TextView? = null
    private var mediaView: ViewGroup? = null
    private var optionsView: ViewGroup? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * @param nativeAd A native ad from the SSP.
     * @param nativeAdViewBinder A descriptor of a native ad view holding instructions to bind a native ad to a native ad view.
     */
    constructor(nativeAd: NativeAd, nativeAdViewBinder: NativeAdViewBinder, context: Context) : super(
        context
    ) {
        // attachToRoot is false so the inflated root is added exactly once by addView below, while
        // passing this as root still lets the layout params from the XML apply.
        view = LayoutInflater.from(context).inflate(nativeAdViewBinder.layoutResourceId, this, false)
        addView(view)

        // findViewById searches this view's subtree, which now includes the inflated layout; a
        // missing id leaves the field null and the text assignment is skipped.
        titleTextView = findViewById(nativeAdViewBinder.titleTextViewId)
        titleTextView?.text = nativeAd.title

        bodyTextView = findViewById(nativeAdViewBinder.bodyTextViewId)
        bodyTextView?.text = nativeAd.body

        advertiserTextView = findViewById(nativeAdViewBinder.advertiserTextViewId)
        advertiserTextView?.text = nativeAd.advertiser

        callToActionTextView = findViewById(nativeAdViewBinder.callToActionViewId)
        callToActionTextView?.text = nativeAd.callToAction

        mediaView = findViewById(nativeAdViewBinder.mediaViewId)
        // Only a View-typed media asset is placed; any other object is ignored. Existing children
        // of the container are removed first, and the asset must have no parent, or addView
        // throws.
        mediaView?.let {
            (nativeAd.mediaView as? View)?.let {mediaAdView ->
                (mediaView as? ViewGroup)?.let {viewGroup ->
                    viewGroup.removeAllViews()
                    viewGroup.addView(mediaAdView)
                }

            }
        }

        optionsView = findViewById(nativeAdViewBinder.optionsViewId)
        optionsView?.let {
            (nativeAd.optionsView as? View)?.let {optionsAdView ->
                (optionsView as? ViewGroup)?.let {viewGroup ->
                    viewGroup.removeAllViews()
                    viewGroup.addView(optionsAdView)
                }

            }
        }




        // Called last so the ad receives a fully populated view with all assets in place.
        nativeAd.prepareViewForInteraction(this)

    }
}
