/*
 * Returns fixed debug option lists for each AdDebugCategory and passes placement-id requests on to
 * AdConfigManager. fetchAdDebugResources picks one private builder by category. Each builder
 * creates a new list on every call.
 */
package com.almevia.msp.debug.datasource

import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.debug.AdDebugCategory
import com.almevia.msp.debug.models.AdDebugResource

internal class AdDebugHardCodedDataSource : AdDebugDataSource {
    override suspend fun fetchAdDebugResources(category: AdDebugCategory): List<AdDebugResource> {
        // The when has no else branch, so every AdDebugCategory value must map to a builder for
        // this to compile, and a new category needs a new branch here.
        return when (category) {
            AdDebugCategory.NETWORK -> fetchAdDebugNetworkResources()
            AdDebugCategory.FORMAT -> fetchAdDebugFormatResources()
            AdDebugCategory.CREATIVE_TYPE -> fetchAdDebugCreativeTypeResources()
            AdDebugCategory.LAYOUT -> fetchAdDebugLayoutResources()
            AdDebugCategory.HIGH_ENGAGEMENT -> fetchAdDebugHighEngagementResources()
        }
    }

    /**
     * Placement ids are not hard-coded here; each call reads them from AdConfigManager.
     */
    override suspend fun fetchPlacementIds(): List<String> = AdConfigManager.getPlacementIds()


    /**
     * In each builder exactly one entry sets selected = true and marks the default choice, while
     * value comes from text through AdDebugResource's default.
     */
    private fun fetchAdDebugNetworkResources() = listOf(
        AdDebugResource(text = "Google"),
        AdDebugResource(text = "Facebook"),
        AdDebugResource(text = "Nova", selected = true),
        AdDebugResource(text = "Pubmatic"),
    )

    private fun fetchAdDebugFormatResources() = listOf(
        AdDebugResource(text = "Native"),
        AdDebugResource(text = "Interstitial", selected = true),
    )

    private fun fetchAdDebugCreativeTypeResources() = listOf(
        AdDebugResource(text = "Image"),
        AdDebugResource(text = "Video", selected = true),
    )


    private fun fetchAdDebugLayoutResources() = listOf(
        AdDebugResource(text = "Horizontal"),
        AdDebugResource(text = "Vertical", selected = true),
    )

    private fun fetchAdDebugHighEngagementResources() = listOf(
        AdDebugResource(text = "yes"),
        AdDebugResource(text = "no", selected = true),
    )
}
