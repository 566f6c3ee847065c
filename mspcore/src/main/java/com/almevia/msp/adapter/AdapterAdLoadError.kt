/*
 * Reasons an adapter's ad load can fail, each with a message.
 */
package com.almevia.msp.adapter

enum class AdapterAdLoadError (val message: String) {
    NO_FILL("No winning bid received from MSP server")
}
