/*
 * Defines module-internal string keys for ad info fields: network name, ad unit ID, creative ID,
 * and the OpenRTB nurl and burl.
 */
@file:JvmName("ConstantKt")

package com.almevia.msp.util

internal const val AD_INFO_NETWORK_NAME = "networkName"
internal const val AD_INFO_NETWORK_AD_UNIT_ID = "networkAdUnitId"
internal const val AD_INFO_NETWORK_CREATIVE_ID = "networkCreativeId"
internal const val AD_INFO_OPENRTB_NURL = "nurl"
internal const val AD_INFO_OPENRTB_BURL = "burl"
