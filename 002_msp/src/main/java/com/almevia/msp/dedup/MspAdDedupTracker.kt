package com.almevia.msp.dedup

import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks loaded and impressed ads so that a later load request can tell
 * what to exclude via the dedup infos built from [snapshot].
 */
internal object MspAdDedupTracker {

    /** How long an impressed ad stays in snapshots after its impression. */
    private const val IMPRESSED_TTL_MS = 3 * 60 * 1000L

    /** Above this many entries, LOADED entries are dropped. */
    private const val ENTRIES_SOFT_LIMIT = 200

    private enum class State { LOADED, IMPRESSED }

    private data class Entry(
        val instanceId: Long,
        val placementId: String,
        /** Snapshotted when the entry is created so we don't depend on the WeakReference at build time. */
        val fields: Map<String, Any?>,
        val adRef: WeakReference<MSPAd>,
        @Volatile var state: State,
        /** Set when state transitions to IMPRESSED; used for TTL. */
        @Volatile var impressedAt: Long = 0L
    )

    private val entries = ConcurrentHashMap<Long, Entry>()

    // ---- Mutation entry points -------------------------------------------

    fun onLoaded(ad: MSPAd, placementId: String) {
        /**
         * A repeat load with the same instanceId replaces the whole entry, so an IMPRESSED record
         * goes back to LOADED with fresh fields.
         */
        entries[ad.instanceId] = Entry(
            instanceId = ad.instanceId,
            placementId = placementId,
            fields = captureFields(ad),
            adRef = WeakReference(ad),
            state = State.LOADED
        )
        /**
         * The limit is checked only here, on load. IMPRESSED entries are never dropped by it, so
         * the map can stay above the limit.
         */
        enforceSoftLimit()
    }

    fun onImpressed(ad: MSPAd, placementId: String) {
        val now = System.currentTimeMillis()
        // compute keeps the read-modify-write atomic per key. An existing entry keeps its original
        // fields and placement. A repeat impression restarts the TTL.
        entries.compute(ad.instanceId) { _, prev ->
            val entry = prev ?: Entry(
                instanceId = ad.instanceId,
                placementId = placementId,
                fields = captureFields(ad),
                adRef = WeakReference(ad),
                state = State.IMPRESSED
            )
            entry.state = State.IMPRESSED
            entry.impressedAt = now
            entry
        }
    }

    fun onDestroyed(ad: MSPAd) {
        // Returning null from compute removes the key. An unknown instanceId stays absent.
        entries.compute(ad.instanceId) { _, prev ->
            // If never shown, the ad is going away without ever entering a future
            // request — drop the record. If already shown, keep so a future
            // snapshot can still block re-issue within IMPRESSED_TTL_MS.
            if (prev?.state == State.LOADED) null else prev
        }
    }

    // ---- Snapshot --------------------------------------------------------

    /**
     * Returns the dedup_infos array for [placementId], filtered by TTL + placement.
     * Each item is a plain map with snake_case keys.
     * Empty list if nothing to dedup.
     */
    fun snapshot(placementId: String): List<Map<String, Any?>> {
        // For example, with now = 1,000,000 the cutoff is 820,000, so an impression at 800,000 is
        // dropped.
        val cutoff = System.currentTimeMillis() - IMPRESSED_TTL_MS
        val out = ArrayList<Map<String, Any?>>()
        // The ConcurrentHashMap iterator tolerates concurrent writes. Pruning here also removes
        // stale entries of other placements.
        val iter = entries.entries.iterator()
        while (iter.hasNext()) {
            val e = iter.next().value
            when (e.state) {
                State.LOADED -> {
                    // Hasn't shown yet — only keep if its ad is still alive.
                    if (e.adRef.get() == null) iter.remove()
                    else if (e.placementId == placementId) out.add(e.fields)
                }
                State.IMPRESSED -> {
                    // Past expiry → drop entry; otherwise keep + append impressed_at.
                    if (e.impressedAt < cutoff) {
                        iter.remove()
                    } else if (e.placementId == placementId) {
                        // Adding the pair builds a new map, so the stored fields never gain
                        // impressed_at.
                        out.add(e.fields + ("impressed_at" to e.impressedAt))
                    }
                }
            }
        }
        return out
    }

    // ---- Helpers ---------------------------------------------------------

    private fun captureFields(ad: MSPAd): Map<String, Any?> {
        val nativeAd = ad as? NativeAd
        return mapOf(
            "seat"         to ad.adInfo["networkName"],
            "crid"         to ad.adInfo["networkCreativeId"],
            "ad_id"        to ad.adInfo["nova_ad_id"],
            "adset_id"     to ad.adInfo["nova_ad_set_id"],
            "advertiser"   to nativeAd?.advertiser,
            "title"        to nativeAd?.title,
            "body"         to nativeAd?.body,
            "loaded_at"    to ((ad.adInfo["ad_loaded_at"] as? Long) ?: System.currentTimeMillis())
        )
    }

    private fun enforceSoftLimit() {
        if (entries.size <= ENTRIES_SOFT_LIMIT) return
        // Drop LOADED entries only: those whose ad is gone first, then oldest instanceId first.
        val sorted = entries.values
            .filter { it.state == State.LOADED }
            .sortedWith(compareBy({ it.adRef.get() != null }, { it.instanceId }))
        var dropped = 0
        // For example, 205 entries gives toDrop = 5. With fewer LOADED entries than that, the map
        // stays over the limit.
        val toDrop = entries.size - ENTRIES_SOFT_LIMIT
        for (e in sorted) {
            if (dropped >= toDrop) break
            // The two-argument remove only deletes the entry if a concurrent call has not replaced
            // it.
            entries.remove(e.instanceId, e)
            dropped++
        }
    }
}
