/*
 * Supplies the bid loader in use.
 */
package com.almevia.msp

interface BidLoaderProvider {
    fun getBidLoader(): BidLoader
}
