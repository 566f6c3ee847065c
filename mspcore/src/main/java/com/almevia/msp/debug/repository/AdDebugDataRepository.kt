/*
 * Forwards category and placement-id requests unchanged to the injected AdDebugDataSource, without
 * caching or transforming results.
 */
package com.almevia.msp.debug.repository

import com.almevia.msp.debug.AdDebugCategory
import com.almevia.msp.debug.datasource.AdDebugDataSource

internal class AdDebugDataRepository(
    private val adDebugDataSource: AdDebugDataSource
) {
    suspend fun fetchAdResources(category: AdDebugCategory) =
        adDebugDataSource.fetchAdDebugResources(category)


    suspend fun fetchPlacementIds() = adDebugDataSource.fetchPlacementIds()

}
