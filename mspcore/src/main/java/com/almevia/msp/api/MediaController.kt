/*
 * Lets callers subscribe and unsubscribe MediaListener objects for an ad's media playback.
 */
package com.almevia.msp.api

interface MediaController {

    fun addMediaListener(listener: MediaListener)

    fun removeMediaListener(listener: MediaListener)
}
