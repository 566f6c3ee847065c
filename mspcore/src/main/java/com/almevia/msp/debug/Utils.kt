/*
 * Helpers that turn debug UI choices into values: visibility flags, option keys, and the test
 * parameter map sent with an ad request.
 */
package com.almevia.msp.debug

import android.text.TextUtils
import android.view.View

fun visibleOrGone(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

fun convertToValue(text: String): String {
    val value = text.lowercase()
    return when {
        // Facebook is checked before networkSet, which also contains it, so it maps to msp_fb
        // rather than msp_facebook; for example, Nova gives msp_nova.
        TextUtils.equals(text, FACEBOOK) -> {
            "msp_fb"
        }

        networkSet.contains(text) -> {
            "msp_$value"
        }

        TextUtils.equals(text, MULTI_FORMAT) -> {
            "multi_format"
        }

        else -> {
            value
        }
    }
}

fun getTestParams(
    network: String,
    creativeType: String,
    layout: String,
    highEngagement: String
): Map<String, Any> {
    val options = HashMap<String, Any>()
    options["test_ad"] = true
    options["ad_network"] = network
    options["creative_type"] = creativeType
    // Matches are exact and case-sensitive, so is_vertical is true only for the lowercase string
    // vertical, and layout is set only for exactly yes.
    options["is_vertical"] = layout == "vertical"
    if (highEngagement == "yes") {
        options["layout"] = "cancel_top_right"
    }
    return options
}
