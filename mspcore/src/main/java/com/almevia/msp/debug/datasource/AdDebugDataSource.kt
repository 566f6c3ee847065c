/*
 * Declares the suspending contract that supplies debug option lists for each category and the
 * placement ids.
 */
package com.almevia.msp.debug.datasource

import com.almevia.msp.debug.AdDebugCategory
import com.almevia.msp.debug.models.AdDebugResource

interface AdDebugDataSource {
    suspend fun fetchAdDebugResources(category: AdDebugCategory): List<AdDebugResource>
    suspend fun fetchPlacementIds(): List<String>
}
