/*
 * Renders a NativeAd inside an app-supplied layout. The constructor that takes a NativeAd inflates
 * the layout named by a NativeAdViewBinder and finds each child by its binder id. It copies the
 * text assets into text views, moves the network's media and options views into their containers
 * and loads the icon URL with Glide. It then hands itself to the ad's prepareViewForInteraction.
 * The three standard constructors set no child references, so every getter below returns null for
 * such a view.
 */
package com.almevia.msp.api

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

class NativeAdView : FrameLayout {

  private var view: View? = null
  private var titleTextView: TextView? = null
  private var bodyTextView: TextView? = null
  private var advertiserTextView: TextView? = null
  private var callToActionTextView: TextView? = null
  private var mediaView: ViewGroup? = null
  private var iconView: ViewGroup? = null
  private var optionsView: ViewGroup? = null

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
  val adIconView: ViewGroup?
    get() = iconView

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  constructor(nativeAd: NativeAd, nativeAdViewBinder: NativeAdViewBinder, context: Context) : super(context) {
    // Passing this as root with attachToRoot false lets the layout's root attributes produce
    // FrameLayout params, and addView then attaches the inflated view once.
    view = LayoutInflater.from(context).inflate(nativeAdViewBinder.layoutResourceId, this, false)
    addView(view)

    // If an id is not in the layout, findViewById returns null and the safe call skips that asset;
    // a view found under a text id must be a TextView for the inferred cast to succeed.
    titleTextView = findViewById(nativeAdViewBinder.titleTextViewId)
    titleTextView?.text = nativeAd.title

    bodyTextView = findViewById(nativeAdViewBinder.bodyTextViewId)
    bodyTextView?.text = nativeAd.body

    advertiserTextView = findViewById(nativeAdViewBinder.advertiserTextViewId)
    advertiserTextView?.text = nativeAd.advertiser

    callToActionTextView = findViewById(nativeAdViewBinder.callToActionViewId)
    callToActionTextView?.text = nativeAd.callToAction

    mediaView = findViewById(nativeAdViewBinder.mediaViewId)
    // The media asset is moved in only when it is an Android View; removeAllViews clears any
    // placeholder first, so the container ends up holding just that view, which must not already
    // have a parent.
    mediaView?.let { mediaViewContainer ->
      (nativeAd.mediaView as? View)?.let {
        mediaViewContainer.removeAllViews()
        mediaViewContainer.addView(it)
      }
    }

    optionsView = findViewById(nativeAdViewBinder.optionsViewId)
    optionsView?.let { optionsViewContainer ->
      (nativeAd.optionsView as? View)?.let {
        optionsViewContainer.removeAllViews()
        optionsViewContainer.addView(it)
      }
    }

    iconView = findViewById(nativeAdViewBinder.iconViewId)
    // The icon is added only for a non-null, non-empty URL; unlike the media and options
    // containers, existing children are kept and the new ImageView is appended after them while
    // Glide loads the image into it.
    iconView?.let { iconViewContainer ->
      nativeAd.iconUrl?.let { imageUrl ->
        if (imageUrl.isNotEmpty()) {
          val iconImageView = ImageView(context)
          iconImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          Glide.with(context).load(nativeAd.iconUrl).into(iconImageView)
          iconViewContainer.addView(iconImageView)
        }
      }
    }

    nativeAd.prepareViewForInteraction(this)
  }
}
