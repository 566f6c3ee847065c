/*
 * Per-load settings, including ad unit, placement, bid payload and expiry.
 */
package com.almevia.msp.adapter

interface LoadAdParameters: AdapterParameters {
    fun getAdUnitId(): String
    fun getThirdPartyAdPlacementId(): String
    fun getBidPayload(): String
    fun getBidExpirationMillis(): Long
}
