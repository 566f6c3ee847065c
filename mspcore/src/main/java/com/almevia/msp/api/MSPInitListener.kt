/*
 * Callback that receives the SDK initialization outcome as a status plus message text.
 */
package com.almevia.msp.api

interface MSPInitListener {

    fun onComplete(status: MSPInitStatus, message: String)
}
