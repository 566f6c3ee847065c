package com.almevia.msp.debug.state

/**
 * One selectable option of a debugger list; onSelect hands the chosen text to updateDebugInfo.
 */
data class AdDebugItemUiState(
    val text: String,
    val value: String,
    val selected: Boolean,
    val updateDebugInfo: (String) -> Unit,
) {
    fun onSelect(text: String) = updateDebugInfo(text)
}
