/*
 * Type with an internal constructor, so only code in its module can create it.
 */
package com.almevia.msp

class WinnerBid internal constructor()
