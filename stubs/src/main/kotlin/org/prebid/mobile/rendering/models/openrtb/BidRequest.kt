/*
 * STAND-IN for Prebid Mobile's OpenRTB request model (not served here): id and device.geo.country.
 */
package org.prebid.mobile.rendering.models.openrtb

class BidRequest {
    class Geo {
        var country: String? = null
        override fun toString() = "Geo(country=$country)"
    }

    class Device {
        val geo = Geo()
        override fun toString() = "Device(geo=$geo)"
    }

    var id: String? = null
    val device = Device()

    override fun toString() = "BidRequest(id=$id, device=$device)"
}
