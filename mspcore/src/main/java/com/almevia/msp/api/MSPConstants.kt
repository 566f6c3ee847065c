/*
 * MSPConstants holds the string keys shared by apps and the SDK for initialization parameters, ad
 * request custom parameters, user signals and device signals. Being const val, each value is
 * inlined at compile time into the code that uses it, so changing a value reaches dependent
 * modules only when they are recompiled.
 */
package com.almevia.msp.api

object MSPConstants {
    // Constant value related to initialization here:
    const val INIT_PARAM_KEY_PPID = "ppid"
    const val INIT_PARAM_KEY_EMAIL = "email"
    const val INIT_PARAM_KEY_UNITY_APP_KEY = "unity_app_key"
    const val INIT_PARAM_KEY_INMOBI_ACCOUNT_ID = "inmobi_account_id"
    const val INIT_PARAM_KEY_MINTEGRAL_APP_ID = "mintegral_app_id"
    const val INIT_PARAM_KEY_MINTEGRAL_APP_KEY = "mintegral_app_key"
    const val INIT_PARAM_KEY_PUBMATIC_PUBLISHER_ID = "pubmatic_publisher_id"
    const val INIT_PARAM_KEY_PUBMATIC_PROFILE_IDS = "pubmatic_profile_ids"
    const val INIT_PARAM_KEY_MOLOCO_APP_KEY = "moloco_app_key"
    const val INIT_PARAM_KEY_AMAZON_APP_KEY = "amazon_app_key"

    /**************************************************************************
     *
     * Constant value related to ad request's custom params here:
     *
     **************************************************************************/
    const val AD_REQUEST_CUSTOM_PARAM_KEY_GOOGLE_MULTI_FORMAT = "google_multi_format_enabled"

    /**
     * The explicit String type here does not change anything; like the others, this is a
     * compile-time string constant.
     */
    const val CUSTOM_PARAM_KEY_USER_ID: String = "user_id"

    const val GOOGLE_AD_MULTI_CONTENT_URLS = "google_ads_multi_content_urls"
    const val GOOGLE_AD_CONTENT_URL = "google_ad_content_url"

    /**
     * Unlike most neighbouring keys, this string has no custom_param prefix in its name, and its
     * value is exactly "request_nova_only".
     */
    const val REQUEST_PARAM_KEY_NOVA_ONLY = "request_nova_only"

    /**
     * The map key is the string "use_controller", which is shorter than the constant's name, so
     * code reading the map must use this exact string.
     */
    const val CUSTOM_PARAM_KEY_USE_MEDIA_CONTROLLER = "use_controller"

    const val CUSTOM_PARAM_KEY_VIDEO_PLAY_INLINE_ENABLED = "video_play_inline_enabled"

    const val CUSTOM_PARAM_KEY_POPUP_CTA_ENABLED = "popup_cta_enabled"

    const val CUSTOM_PARAM_KEY_IMAGE_SCALE_TYPE = "image_scale_type"

    const val CUSTOM_PARAM_KEY_GOOGLE_AD_CHOICES_PLACEMENT = "google_ad_choices_placement"

    /**************************************************************************
     *
     * Constant value of the available user signal to request's custom params.
     *
     **************************************************************************/
    const val USER_SIGNAL_APP_INSTALL_TIME = "app_install_time"
    const val USER_SIGNAL_IS_FIRST_INSTALL = "is_first_install"
    /**
     * This holds the same string as INIT_PARAM_KEY_PPID, so either constant matches the same map
     * entry wherever keys are compared by value.
     */
    const val USER_SIGNAL_PPID = "ppid"

    /**************************************************************************
     *
     * Device signal keys
     *
     **************************************************************************/
    const val DEVICE_SIGNAL_BATTERY_LEVEL = "battery_level"
    const val DEVICE_SIGNAL_BATTERY_STATUS = "battery_status"
}
