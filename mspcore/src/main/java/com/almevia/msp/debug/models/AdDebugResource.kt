/*
 * A debug option whose value defaults to convertToValue(text) and whose selected flag is false
 * unless set.
 */
package com.almevia.msp.debug.models

import com.almevia.msp.debug.convertToValue

data class AdDebugResource(
    val text: String,
    val value: String = convertToValue(text),
    val selected: Boolean = false,
)
