/*
 * Retrofit interface for the Navlink server. command posts the request as the body and suspends
 * until the decoded response arrives. A non-2xx status throws instead.
 */
package com.gallabex.caroline.companion.data.remote

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every Navlink command goes to the one `var` endpoint; the request's command field tells them apart.
 */
interface NavlinkApi {
    @POST("var")
    suspend fun command(@Body request: VarCommandRequest): VarCommandResponse
}
