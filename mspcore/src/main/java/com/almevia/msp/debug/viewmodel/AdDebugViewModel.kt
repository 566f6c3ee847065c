/*
 * Loads the selectable debug options for five ad categories, plus placement IDs, from the
 * repository and publishes them as one StateFlow. Each selection then rebuilds only its own
 * category. fetchResources replaces the whole state at once. Every item carries a callback that is
 * bound to its category and routes back into updateDebugInfo. updateDebugInfo swaps in a copy of
 * the current AdDebugInfo with that one list changed.
 */
package com.almevia.msp.debug.viewmodel

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevia.msp.debug.AdDebugCategory
import com.almevia.msp.debug.models.AdDebugResource
import com.almevia.msp.debug.repository.AdDebugDataRepository
import com.almevia.msp.debug.state.AdDebugInfoUiState
import com.almevia.msp.debug.state.AdDebugItemUiState
import com.almevia.msp.util.Logger
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdDebugViewModel internal constructor(
    private val repository: AdDebugDataRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<AdDebugInfoUiState>(AdDebugInfoUiState.AdDebugInfo())
    val uiState: StateFlow<AdDebugInfoUiState> = _uiState

    private var fetchJob: Job? = null

    fun fetchResources() {
        // Cancelling the previous fetch keeps an older, slower load from overwriting the result of
        // a newer one.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            try {
                // The loads run one after another. If any of them throws IOException, nothing is
                // published and the previous state stays. Other exception types are not caught
                // here.
                val networks = getDebugItemUiState(AdDebugCategory.NETWORK)
                val formats = getDebugItemUiState(AdDebugCategory.FORMAT)
                val creativeTypes = getDebugItemUiState(AdDebugCategory.CREATIVE_TYPE)
                val layouts = getDebugItemUiState(AdDebugCategory.LAYOUT)
                val highEngagements = getDebugItemUiState(AdDebugCategory.HIGH_ENGAGEMENT)
                val placementIds = repository.fetchPlacementIds()

                _uiState.update {
                    AdDebugInfoUiState.AdDebugInfo(
                        placementIds,
                        networks,
                        formats,
                        creativeTypes,
                        layouts,
                        highEngagements,
                    )
                }
            } catch (ioe: IOException) {
                // The exception message can be null, so a fixed fallback text is logged instead.
                val message = ioe.message ?: "io exception"
                Logger.info("[Debugger] io exception thrown in fetchResources, error message: $message")
            }
        }
    }

    private suspend fun getDebugItemUiState(category: AdDebugCategory): List<AdDebugItemUiState> {
        val resources = repository.fetchAdResources(category)
        return resources.toDebugItemUiState(category)
    }

    private fun List<AdDebugResource>.toDebugItemUiState(
        category: AdDebugCategory
    ): List<AdDebugItemUiState> = map {
        AdDebugItemUiState(
            text = it.text,
            value = it.value,
            selected = it.selected,
            updateDebugInfo = { newSelectedItem ->
                updateDebugInfo(category, newSelectedItem)
            }
        )
    }

    fun updateDebugInfo(
        category: AdDebugCategory,
        text: String
    ) {
        val state = _uiState.value
        if (state is AdDebugInfoUiState.AdDebugInfo) {
            // The branch for the enum's value decides which list is rebuilt. The else branch
            // ignores any category not matched here.
            when (category) {
                AdDebugCategory.NETWORK -> updateNetwork(state, text)
                AdDebugCategory.FORMAT -> updateFormat(state, text)
                AdDebugCategory.CREATIVE_TYPE -> updateCreativeType(state, text)
                AdDebugCategory.LAYOUT -> updateLayout(state, text)
                AdDebugCategory.HIGH_ENGAGEMENT -> updateHighEngagement(state, text)
                else -> {}
            }
        } else {
            Logger.info("[debugger] wrong state when updateDebugInfo. state = $state")
        }
    }

    private fun updateNetwork(state: AdDebugInfoUiState.AdDebugInfo, text: String) {
        // Single-selection rebuild: each item is marked selected exactly when its text equals the
        // given text. For example, picking "B" from [A selected, B] gives [A unselected, B
        // selected]. Text that matches no item clears every selection. Items sharing the same text
        // would all become selected.
        val networks = state.networks.map {
            it.copy(selected = TextUtils.equals(it.text, text))
        }
        // The new state is a copy of the snapshot read in updateDebugInfo, with only the networks
        // list replaced.
        _uiState.update {
            state.copy(networks = networks)
        }
    }

    private fun updateFormat(state: AdDebugInfoUiState.AdDebugInfo, text: String) {
        // The same single-selection rebuild as for networks, applied to the formats list.
        val formats = state.formats.map {
            it.copy(selected = TextUtils.equals(it.text, text))
        }
        _uiState.update {
            state.copy(formats = formats)
        }
    }

    private fun updateCreativeType(state: AdDebugInfoUiState.AdDebugInfo, text: String) {
        // The same single-selection rebuild, applied to the creative types list.
        val creativeTypes = state.creativeTypes.map {
            it.copy(selected = TextUtils.equals(it.text, text))
        }
        _uiState.update {
            state.copy(creativeTypes = creativeTypes)
        }
    }

    private fun updateLayout(state: AdDebugInfoUiState.AdDebugInfo, text: String) {
        // The same single-selection rebuild, applied to the layouts list.
        val layouts = state.layouts.map {
            it.copy(selected = TextUtils.equals(it.text, text))
        }
        _uiState.update {
            state.copy(layouts = layouts)
        }
    }

    private fun updateHighEngagement(state: AdDebugInfoUiState.AdDebugInfo, text: String) {
        // The same single-selection rebuild, applied to the high-engagement list.
        val highEngagements = state.highEngagements.map {
            it.copy(selected = TextUtils.equals(it.text, text))
        }
        _uiState.update {
            state.copy(highEngagements = highEngagements)
        }
    }
}
