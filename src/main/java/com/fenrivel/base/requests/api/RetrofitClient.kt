/*
 * Builds a new Retrofit instance against AppSettings.api on every call, so a changed API URL takes
 * effect on the next request. ApiInterface and Api are both created from that instance.
 */
package com.fenrivel.base.requests.api

import com.fenrivel.utils.helpers.AppSettings
import responses.VivoxTokenResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The game server's API at the current API URL (AppSettings.api).
 */
object RetrofitClient {

    interface Api {
        @GET(VIVOX_TOKEN)
        fun generateVivoxToken(@Header("Authorization") authToken: String?, @Query("action") action: String,
                               @Query("channel") channel: String?, @Query("participantId") participantId: String?): Call<VivoxTokenResponse>
    }

    private const val VIVOX_TOKEN = "vivox-token"

    /**
     * The URL is made to end in exactly one slash, which Retrofit requires of a base URL; a value
     * ending in two slashes is cut to one. Relative paths without a leading slash then keep the
     * base path. AppSettings.api must be set first, because !! throws on null.
     */
    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(AppSettings.api!!.trimEnd('/') + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @JvmStatic
    fun getApiInterface(): ApiInterface = retrofit().create(ApiInterface::class.java)

    @JvmStatic
    fun api(): Api = retrofit().create(Api::class.java)
}
