/*
 * Retrofit endpoint: suspends while POSTing an AdConfigRequest body to getAdConfig, returning the
 * decoded response.
 */
package com.almevia.msp.auction

import retrofit2.http.Body
import retrofit2.http.POST

interface AdConfigApi {

    @POST("getAdConfig")
    suspend fun fetchAdConfig(@Body request: AdConfigRequest): AdConfigResponse
}
