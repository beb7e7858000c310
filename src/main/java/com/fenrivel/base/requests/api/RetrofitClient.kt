package com.fenrivel.base.requests.api

import com.fenrivel.utils.helpers.AppSettings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The game server's API at the current API URL (AppSettings.api).
 */
object RetrofitClient {

    @JvmStatic
    fun getApiInterface(): ApiInterface = Retrofit.Builder()
        .baseUrl(AppSettings.api!!.trimEnd('/') + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiInterface::class.java)
}
