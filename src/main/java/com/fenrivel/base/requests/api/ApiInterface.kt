/*
 * Declares four server calls for Retrofit. Each sends the user's token as the Authorization
 * header, which Retrofit leaves out when the token is null, and returns a raw ResponseBody Call
 * that the caller enqueues.
 */
package com.fenrivel.base.requests.api

import com.fenrivel.base.store.ValidatePurchaseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The game server's purchase and feedback calls, relative to the API URL. Map values arrive already
 * percent-encoded.
 */
interface ApiInterface {

    /**
     * With encoded = true Retrofit does not encode the values again, so initiatePurchase's
     * percent-encoded values are sent encoded once rather than twice.
     */
    @GET("purchase/initiate")
    fun initiatePurchase(@Header("Authorization") token: String?, @QueryMap(encoded = true) params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("purchase/log")
    fun logPurchase(@Header("Authorization") token: String?, @FieldMap(encoded = true) params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("feedback")
    fun sendFeedback(@Header("Authorization") token: String?, @Field("comment") comment: String?, @Field("email") email: String?): Call<ResponseBody>

    /**
     * The Gson converter installed by RetrofitClient serialises this model as the JSON request
     * body.
     */
    @POST("purchase/validate")
    fun validatePurchase(@Header("Authorization") token: String?, @Body body: ValidatePurchaseModel): Call<ResponseBody>
}
