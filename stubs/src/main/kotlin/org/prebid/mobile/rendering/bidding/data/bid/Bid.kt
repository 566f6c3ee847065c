/*
 * STAND-IN for Prebid Mobile's bid classes (not served here): the members the SDK reads.
 * Bid.fromJSONObject parses an OpenRTB bid object.
 */
package org.prebid.mobile.rendering.bidding.data.bid

import org.json.JSONObject

class Bid private constructor(json: JSONObject) {
    val id: String = json.optString("id")
    val impId: String = json.optString("impid")
    val price: Double = json.optDouble("price", 0.0)
    val adm: String = json.optString("adm")
    val crid: String = json.optString("crid")
    val nurl: String? = json.optString("nurl").ifEmpty { null }
    val burl: String? = json.optString("burl").ifEmpty { null }
    val adapterCode: String? = json.optJSONObject("ext")?.optJSONObject("prebid")?.optJSONObject("meta")
        ?.optString("adaptercode")?.ifEmpty { null }

    /** The id of the bid request this bid answers; set by the response that holds it. */
    var requestId: String? = null

    override fun toString() = "Bid(id=$id, price=$price, crid=$crid, adapterCode=$adapterCode)"

    companion object {
        @JvmStatic
        fun fromJSONObject(json: JSONObject): Bid = Bid(json)
    }
}

/** A response's `ext` object, as a map. */
class Ext(val map: Map<String, Any>)

class BidResponse(val winningBid: Bid?, val ext: Ext?)
