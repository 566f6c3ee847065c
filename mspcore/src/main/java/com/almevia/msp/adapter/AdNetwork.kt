/*
 * Networks that adapters and bid responses are tagged with.
 */
package com.almevia.msp.adapter

enum class AdNetwork {
    Google, Facebook, Prebid, Nova, Unity, InMobi, MobileFuse, Mintegral, PubMatic, Moloco, Amazon
}
