/*
 * Lists the ad formats that an AdRequest can ask for through its adFormat field.
 */
package com.almevia.msp.api

enum class AdFormat {
    BANNER,
    NATIVE,
    MULTI_FORMAT,
    INTERSTITIAL
}
