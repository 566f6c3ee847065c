/*
 * Holds a storage snapshot: total and available space, both in bytes.
 */
package com.almevia.msp.util

data class StorageStats(
    val totalStorageBytes: Long,
    val availableStorageBytes: Long,
)
