/*
 * Picks endpoint URLs by organization ID: IDs 0 through 999 get internal hosts, and all others,
 * negatives included, get external ones.
 */
package com.almevia.msp.util

object HostConfig {
    /**
     * The upper bound is excluded, so org 999 maps internal and org 1000 maps external.
     */
    private val INTERNAL_ORG_ID_RANGE = 0..<1000

    fun getMesHostUrl(orgId: Int) = when (orgId) {
        in INTERNAL_ORG_ID_RANGE -> "https://mes.adserver.example/"
        else -> "https://mes-msp.adserver.example/" // external
    }

    fun getMspHostUrl(orgId: Int) = when (orgId) {
        in INTERNAL_ORG_ID_RANGE -> "https://prebid-server.adserver.example/openrtb2/auction"
        else -> "https://msp.adserver.example/openrtb2/auction" // external
    }

    fun getNovaHostUrl(orgId: Int) = when (orgId) {
        in INTERNAL_ORG_ID_RANGE -> "https://business.adserver.example/api"
        else -> "https://dsp.adserver.example/api"
    }
}
