/*
 * Callbacks for media playback: total duration, then ongoing play and buffered positions.
 */
package com.almevia.msp.api

interface MediaListener {

    fun onDurationUpdate(duration: Long)
    fun onProgressUpdate(position: Long, bufferedPosition: Long)
}
