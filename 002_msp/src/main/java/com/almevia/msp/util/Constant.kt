/*
 * Key strings for ad info entries: network, ad unit, creative, bidder placement, OpenRTB win and
 * billing notice URLs, template, media type and aspect.
 */
package com.almevia.msp.util

const val AD_INFO_NETWORK_NAME = "networkName"

const val AD_INFO_NETWORK_AD_UNIT_ID = "networkAdUnitId"

const val AD_INFO_NETWORK_CREATIVE_ID = "networkCreativeId"

const val AD_INFO_BIDDER_PLACEMENT_ID = "bidderPlacementId"

const val AD_INFO_OPENRTB_NURL = "nurl"

const val AD_INFO_OPENRTB_BURL = "burl"

const val AD_INFO_TEMPLATE_ID = "template_id"

const val AD_INFO_MEDIA_TYPE = "media_type"

const val AD_INFO_MEDIA_ASPECT = "media_aspect"
