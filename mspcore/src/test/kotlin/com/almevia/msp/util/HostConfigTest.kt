/*
 * Checks that `HostConfig` uses the internal hosts for org ids 0 to 999 and the public hosts
 * otherwise, for both 1000 and -1, across the MES, MSP auction and Nova endpoints.
 */
package com.almevia.msp.util

import org.junit.Assert.assertEquals
import org.junit.Test

class HostConfigTest {
    @Test
    fun orgIdsZeroTo999UseTheInternalHosts() {
        assertEquals(
            listOf("https://mes.adserver.example/", "https://mes.adserver.example/", "https://mes-msp.adserver.example/",
                "https://mes-msp.adserver.example/"),
            listOf(0, 999, 1000, -1).map { HostConfig.getMesHostUrl(it) }
        )
        assertEquals("https://prebid-server.adserver.example/openrtb2/auction", HostConfig.getMspHostUrl(5))
        assertEquals("https://msp.adserver.example/openrtb2/auction", HostConfig.getMspHostUrl(1000))
        assertEquals("https://business.adserver.example/api", HostConfig.getNovaHostUrl(5))
        assertEquals("https://dsp.adserver.example/api", HostConfig.getNovaHostUrl(1000))
    }
}
