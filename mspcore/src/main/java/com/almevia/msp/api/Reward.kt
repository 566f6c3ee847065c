package com.almevia.msp.api

/**
 * Data class for Reward
 */
data class Reward(
	val type: String,
	val amount: Int
)
