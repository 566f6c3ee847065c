/*
 * Consent, privacy, test-mode and extra parameter values that adapters read.
 */
package com.almevia.msp.adapter

interface AdapterParameters {
    fun getParameters(): Map<String, Any>

    fun hasUserConsent(): Boolean

    fun isAgeRestrictedUser(): Boolean

    fun isDoNotSell(): Boolean

    fun getConsentString(): String

    fun isInTestMode(): Boolean
}
