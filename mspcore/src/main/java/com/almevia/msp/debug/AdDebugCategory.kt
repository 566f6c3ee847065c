/*
 * Lists the kinds of debug option that a test ad can be configured by.
 */
package com.almevia.msp.debug

enum class AdDebugCategory {
    NETWORK, FORMAT, CREATIVE_TYPE, LAYOUT, HIGH_ENGAGEMENT;
}
