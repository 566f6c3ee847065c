/*
 * Shows a loaded ad inside a container. On each load event it clears the container, takes the ad
 * for that placement from AdLoader's cache, and builds a view for a banner or native ad. Native
 * ads are bound to the native_ad layout through a binder that maps each ad field to a view id. The
 * icon view is hidden unless a native ad has an icon. The other callbacks keep the adapter's
 * logging.
 */
package com.almevia.msp.debug

import ai.themsp.mspcore.R
import android.view.View
import android.widget.FrameLayout
import com.almevia.msp.api.AdLoader
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.api.NativeAdViewBinder
import com.almevia.msp.util.Logger

class AdLoadListener(
    private val adViewContainer: FrameLayout,
    private val adActivity: AdActivity
) : AdListenerAdapter() {
    override fun onAdLoaded(placementId: String) {
        // Cleared before the lookup so an earlier ad never stays on screen, even when this load
        // finds nothing in the cache.
        adViewContainer.removeAllViews()
        Logger.info("Ad load event received. placementId: $placementId. Fetching ads from cache...")
        // Takes the loaded ad from the cache by placement; the event itself carries only its id.
        val ad = AdLoader().getAd(placementId)
        if (ad == null) {
            Logger.info("Got null ad from cache. placementId: $placementId")
            return
        }
        Logger.info("Got ad from cache. placementId: $placementId. adInfo: ${ad.adInfo}")
        val view: View? = when (ad) {
            is BannerAdView -> {
                // The cast throws if the banner's adView is not a View.
                val bannerView = ad.adView as View
                Logger.info("Banner Ad loaded.")
                bannerView
            }
            is NativeAd -> {
                Logger.info("Native Ad loaded. Title: ${ad.title}")
                val nativeAdViewBinder = NativeAdViewBinder.Builder()
                    .layoutResourceId(R.layout.native_ad)
                    .titleTextViewId(R.id.ad_title_text_view)
                    .advertiserTextViewId(R.id.advertiser_text_view)
                    .bodyTextViewId(R.id.ad_body_text_view)
                    .callToActionViewId(R.id.cta_button)
                    .mediaViewId(R.id.ad_media_view_container)
                    .optionsViewId(R.id.options_view)
                    .iconViewId(R.id.icon_image_view)
                    .build()
                // Built with the application context, not the activity itself.
                NativeAdView(ad, nativeAdViewBinder, adActivity.applicationContext)
            }
            else -> {
                Logger.info("not supported ad type: ${ad.javaClass.simpleName}")
                // A null view adds nothing, so the container stays empty for unsupported ad types.
                null
            }
        }
        if (view != null) {
            adViewContainer.addView(view)
            // Hide the icon view unless a native ad provides an icon
            if (ad !is NativeAd || ad.iconUrl == null) {
                val iconView = adViewContainer.findViewById<View>(R.id.icon_image_view)
                // findViewById returns null when the added view has no view with this id, so there
                // is nothing to hide.
                if (iconView != null) {
                    iconView.visibility = View.GONE
                }
            }
        }
    }
}
