/*
 * Supplies AdDebugViewModel to ViewModelProvider, handing it the repository passed in at
 * construction.
 */
package com.almevia.msp.debug.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.almevia.msp.debug.repository.AdDebugDataRepository

/**
 * Builds the AdDebugViewModel with the repository it needs.
 */
internal class AdDebugViewModelFactory(
    private val repository: AdDebugDataRepository
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever modelClass asks for, an AdDebugViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AdDebugViewModel(repository) as T
}
