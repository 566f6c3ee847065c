package com.almevia.msp.dedup

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the `dedup_infos` JSON array string for the given placement.
 *
 * Returns null when there's nothing to dedup. Null values are left out
 * of each item.
 */
internal object MspDedupInfosBuilder {

    fun build(placementId: String): String? {
        val snapshots = MspAdDedupTracker.snapshot(placementId)
        // An empty snapshot yields null, never "[]".
        if (snapshots.isEmpty()) return null

        val arr = JSONArray()
        for (fields in snapshots) {
            val obj = JSONObject()
            for ((k, v) in fields) {
                // Null values are skipped, so their keys are absent from the item rather than
                // written as JSON null.
                if (v == null) continue
                obj.put(k, v)
            }
            arr.put(obj)
        }
        return arr.toString()
    }
}
