/*
 * The ad networks that adapters and bids are keyed by.
 */
package com.almevia.msp.adapter

enum class AdNetwork {
    Google,
    Facebook,
    Prebid,
    Nova
}
