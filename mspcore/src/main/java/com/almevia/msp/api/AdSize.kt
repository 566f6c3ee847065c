/*
 * Describes a requested ad size as width and height, with flags for inline or anchored adaptive
 * banners.
 */
package com.almevia.msp.api

data class AdSize(val width: Int,
                  val height: Int,
                  val isInlineAdaptiveBanner: Boolean,
                  val isAnchorAdaptiveBanner: Boolean)
