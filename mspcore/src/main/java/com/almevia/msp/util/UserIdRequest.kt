/*
 * Holds the JSON body sent to the user ID endpoint.
 */
package com.almevia.msp.util

data class UserIdRequest(
    val orgID: Int,
    val appID: Int,
    val ppid: String,
    val device_id: String,
    val email: String,
    val token: String
)
