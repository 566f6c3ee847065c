package com.almevia.msp.api

/**
 * Kinds of ad a placement can serve. MULTI_FORMAT covers several kinds together.
 */
enum class AdFormat {
    BANNER,         // 배너 광고
    NATIVE,         // Native 화면 일체형
    MULTI_FORMAT,   // 여러형태 광고가 섞여있는 포맷
    INTERSTITIAL,   // 전면광고
    REWARDED        // 리워드 광고
}
