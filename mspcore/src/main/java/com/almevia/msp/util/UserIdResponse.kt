/*
 * Holds the endpoint's reply. A `code` of 0 means `id_str` is valid.
 */
package com.almevia.msp.util

data class UserIdResponse(
    val id_str: String,
    val code: Int,
    val message: String
)
