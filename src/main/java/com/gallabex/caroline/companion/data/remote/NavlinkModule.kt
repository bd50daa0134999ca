/*
 * Builds, on first use, one shared Retrofit client for the Navlink API that decodes JSON with
 * Moshi and logs basic traffic. It also builds a separate plain OkHttp client for downloads.
 */
package com.gallabex.caroline.companion.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

private const val NAVLINK_BASE_URL = "https://navlink.net/"

object NavlinkModule {
    val api: NavlinkApi by lazy {
        val moshi =
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val logging =
            HttpLoggingInterceptor().apply {
                // BASIC logs only the request and response lines, not headers or bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }
        val client =
            OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("navlink.base_url") ?: NAVLINK_BASE_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(NavlinkApi::class.java)
    }

    /** Separate OkHttp client for downloads, with a longer read timeout. */
    val downloadClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
