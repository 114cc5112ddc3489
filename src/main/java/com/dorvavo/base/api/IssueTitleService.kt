package com.dorvavo.base.api

import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Store API calls for one title (layout, issues, subscriptions, print subscriptions) and for the
 * user's library (latest issues, owned titles).
 */
interface IssueTitleService {

    @GET("api/titles/{titleGuid}/homelayout")
    fun getHomeLayout(@Query("userGuid") userGuid: String?, @Query("storeId") storeId: Int, @Path("titleGuid") titleGuid: String): Call<HomeLayout>

    @GET("api/titles/{titleGuid}/printsubs")
    fun getPrintSubs(@Path("titleGuid") titleGuid: String): Call<GetPrintSubs.PrintSubsData>

    @GET("api/titles/{titleGuid}/issues")
    fun getIssues(@Query("userGuid") userGuid: String?, @Query("storeId") storeId: Int, @Path("titleGuid") titleGuid: String): Call<GetIssues.GetIssuesValue>

    @GET("api/titles/{titleGuid}/subscriptions")
    fun getSubscriptions(@Query("userGuid") userGuid: String?, @Query("storeId") storeId: Int, @Path("titleGuid") titleGuid: String): Call<GetSubscriptions.GetSubscriptionsValue>

    @GET("api/users/latestissues")
    fun getUserLatestIssues(@Query("userGuid") userGuid: String?, @Query("count") count: Int, @Query("days") days: Int, @Query("storeId") storeId: Int): Call<ArrayList<Issue>>

    @GET("api/users/{userGuid}/titles")
    fun getAllUserTitles(@Path("userGuid") userGuid: String): Call<ArrayList<Magazine>>
}
