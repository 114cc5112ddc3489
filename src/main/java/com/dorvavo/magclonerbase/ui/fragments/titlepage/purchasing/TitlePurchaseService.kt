package com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/** Store API calls of the title-page purchasing: the server checks a store receipt or spends a credit. */
interface TitlePurchaseService {

    @FormUrlEncoded
    @POST("api/purchases")
    fun sendPurchase(@Field("userGuid") userGuid: String?, @Field("titleGuid") titleGuid: String?, @Field("sku") sku: String,
                     @Field("purchaseToken") purchaseToken: String, @Field("store") store: String): Call<PurchaseResult>

    @FormUrlEncoded
    @POST("api/issues/{issueId}/credit")
    fun useCredit(@Path("issueId") issueId: Int, @Field("userGuid") userGuid: String?): Call<PurchaseResult>

    class PurchaseResult(val success: Boolean)
}
