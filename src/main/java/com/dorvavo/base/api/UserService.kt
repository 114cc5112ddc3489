/*
 * Reads and records the user's GDPR consent through the same shared Retrofit instance as the other
 * API interfaces.
 */
package com.dorvavo.base.api

import com.dorvavo.magclonerreader.datamodel.Gdpr
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Store API calls about the user's consents.
 */
interface UserService {

    @GET("api/users/gdpr")
    fun getGdpr(@Query("userGuid") userGuid: String?, @Query("titleGuid") titleGuid: String?): Call<Gdpr>

    /**
     * The fields travel as a form body, with a null field left out, and Call<Void> leaves the
     * response body unread, so the caller learns only success or failure.
     */
    @FormUrlEncoded
    @POST("api/users/gdpr")
    fun setGdpr(@Field("userGuid") userGuid: String?, @Field("eventId") eventId: Int, @Field("accepted") accepted: Boolean, @Field("titleGuid") titleGuid: String?): Call<Void>
}
