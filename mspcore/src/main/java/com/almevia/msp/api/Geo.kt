package com.almevia.msp.api

/**
 * @property city          City name
 * @property stateCode     State code
 * @property zipCode       Zip code
 * @property lat           Latitude
 * @property lon           Longitude
 */
data class Geo(
    val city: String,
    val stateCode: String,
    val zipCode: String,
    val lat: String,
    val lon: String
)
