/*
 * Shared string keys and values: the KEY_ constants name intent extras, most of them read by
 * AdActivity, the rest are option labels, and TAG prefixes debug log lines.
 */
package com.almevia.msp.debug

const val KEY_NETWORK = "key_network"
const val KEY_FORMAT = "key_format"
const val KEY_CREATIVE_TYPE = "key_creative_type"
const val KEY_LAYOUT = "key_layout"
const val KEY_HIGH_ENGAGEMENT = "key_high_engagement"

const val KEY_PLACEMENT_ID = "key_placement_id"

const val GOOGLE = "Google"
const val FACEBOOK = "Facebook"
const val NOVA = "Nova"
const val PUBMATIC = "Pubmatic"
/**
 * Lookup set for convertToValue, which maps members other than Facebook to msp_ followed by their
 * lowercase form.
 */
val networkSet = setOf(
    GOOGLE, FACEBOOK, NOVA, PUBMATIC
)

const val BANNER = "Banner"
const val NATIVE = "Native"
const val MULTI_FORMAT = "Multi_Format(Banner & Native)"
const val INTERSTITIAL = "Interstitial"
const val IMAGE = "Image"
const val VIDEO = "Video"

const val HORIZONTAL = "Horizontal"
const val VERTICAL = "Vertical"
const val YES = "yes"
const val NO = "no"

const val TAG = "[debugger]"
