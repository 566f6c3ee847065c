/*
 * Declares the Retrofit endpoint that posts a `UserIdRequest` as JSON.
 */
package com.almevia.msp.util

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserIdApi {
    @POST("/getId")
    @Headers("Content-Type: application/json")
    suspend fun fetchUserId(@Body request: UserIdRequest): UserIdResponse
}
