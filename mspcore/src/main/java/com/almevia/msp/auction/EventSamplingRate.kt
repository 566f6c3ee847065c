/*
 * Holds one Double sampling rate, keyed to the ad_bid_lost event type.
 */
package com.almevia.msp.auction

data class EventSamplingRate(val ad_bid_lost: Double)
