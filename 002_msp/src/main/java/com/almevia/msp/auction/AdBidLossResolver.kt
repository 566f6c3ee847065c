/*
 * Decides which losing side of a mixed auction gets a loss notice. Successful bids are split by
 * bidder name into the server-side "msp" group and all other bidders, and a notification is built
 * only when both groups have bids.
 */
package com.almevia.msp.auction

import com.almevia.msp.util.Logger

/**
 * Bidder name that marks a bid as server-side; every other name counts as client-side.
 */
private const val S2S_BIDDER_NAME = "msp"

fun buildBidLossNotification(candidates: List<AuctionBid>, winner: AuctionBid): BidLossNotification? {
    val s2sCandidates = candidates.filter { it.success && it.bidderName == S2S_BIDDER_NAME }
    val c2sCandidates = candidates.filter { it.success && it.bidderName != S2S_BIDDER_NAME }

    Logger.info("[BidLoss] candidates — s2s: ${s2sCandidates.map { "${it.bidderName}:${it.ecpm}" }}, c2s: ${c2sCandidates.map { "${it.bidderName}:${it.ecpm}" }}")

    if (s2sCandidates.isNotEmpty() && c2sCandidates.isNotEmpty()) {
        if (winner.bidderName == S2S_BIDDER_NAME) {
            // The other side's highest-eCPM bid supplies only the placement id, while name and
            // price come from the winner. For example, winner msp at 2.0 and client bids of 1.5
            // and 1.8 give (msp, 2.0, placement of the 1.8 bid).
            val losingC2S = c2sCandidates.maxByOrNull { it.ecpm } ?: return null
            Logger.info("[BidLoss] s2s won (price: ${winner.ecpm}), notifying c2s loss — bidder: ${losingC2S.bidderName}, price: ${losingC2S.ecpm}, placementId: ${losingC2S.bidderPlacementId}")
            return BidLossNotification(winner.bidderName, winner.ecpm.toFloat(), losingC2S.bidderPlacementId)
        } else {
            val losingS2S = s2sCandidates.maxByOrNull { it.ecpm } ?: return null
            Logger.info("[BidLoss] c2s won — bidder: ${winner.bidderName}, price: ${winner.ecpm}, notifying s2s loss — price: ${losingS2S.ecpm}, placementId: ${losingS2S.bidderPlacementId}")
            return BidLossNotification(winner.bidderName, winner.ecpm.toFloat(), losingS2S.bidderPlacementId)
        }
    }

    Logger.info("[BidLoss] skipping — need both s2s and c2s to participate. s2s empty: ${s2sCandidates.isEmpty()}, c2s empty: ${c2sCandidates.isEmpty()}")
    return null
}
