/*
 * Outcomes of adapter initialization, each with a message.
 */
package com.almevia.msp.adapter

enum class AdapterInitStatus (val message: String) {
    SUCCESS("adapter is successfully init")
}
