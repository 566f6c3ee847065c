/*
 * Adds the Prebid settings, which return empty strings unless an implementation overrides them.
 */
package com.almevia.msp.adapter

interface InitializationParameters : AdapterParameters {
    fun getPrebidAPIKey() = ""

    fun getPrebidHostUrl() = ""
}
