/*
 * Lists the two adapter initialization outcomes, each paired with a fixed readable message.
 */
package com.almevia.msp.adapter

enum class AdapterInitStatus(val message: String) {
    SUCCESS("adapter is successfully init"),
    FAILURE("adapter failed to init")
}
