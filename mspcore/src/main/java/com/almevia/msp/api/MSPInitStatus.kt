/*
 * Initialization outcomes, each carrying its own fixed human-readable message; only SUCCESS
 * exists.
 */
package com.almevia.msp.api

enum class MSPInitStatus(val message: String) {

    SUCCESS("MSP SDK is successfully initialized"),
}
