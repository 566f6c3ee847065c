package com.almevia.msp.util

import android.util.Log

/**
 * The SDK's log, written to android.util.Log under the "MSP" tag unless a tag is given.
 */
object Logger {
    private const val DEFAULT_TAG = "MSP"

    fun verbose(msg: String, tag: String = DEFAULT_TAG) {
        Log.v(tag, msg)
    }

    fun debug(msg: String, tag: String = DEFAULT_TAG) {
        Log.d(tag, msg)
    }

    fun info(msg: String) {
        Log.i(DEFAULT_TAG, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warning(msg: String, tag: String = DEFAULT_TAG) {
        Log.w(tag, msg)
    }

    fun error(msg: String, tag: String = DEFAULT_TAG) {
        Log.e(tag, msg)
    }
}
