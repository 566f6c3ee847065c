/*
 * The debug screen's state is Loading, Error with a code and message, or AdDebugInfo with
 * placement ids and option lists per category.
 */
package com.almevia.msp.debug.state

sealed interface AdDebugInfoUiState {
    /**
     * Every list defaults to empty, so AdDebugInfo() is a valid empty state.
     */
    data class AdDebugInfo(
        val placementIds: List<String> = emptyList(),
        val networks: List<AdDebugItemUiState> = emptyList(),
        val formats: List<AdDebugItemUiState> = emptyList(),
        val creativeTypes: List<AdDebugItemUiState> = emptyList(),
        val layouts: List<AdDebugItemUiState> = emptyList(),
        val highEngagements: List<AdDebugItemUiState> = emptyList(),
    ) : AdDebugInfoUiState

    data object Loading : AdDebugInfoUiState

    data class Error(val code: String, val msg: String) : AdDebugInfoUiState
}
