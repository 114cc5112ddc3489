package com.dorvavo.base.api

import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerreader.datamodel.v5.GetPublisherTitles
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Store API calls for a title page's extras: featured articles and the publisher's other titles.
 */
interface AppService {

    @GET("api/issues/{issueId}/featuredarticles")
    fun getFeaturedArticles(@Query("userGuid") userGuid: String?, @Path("issueId") issueId: Int): Call<List<FeaturedArticle>>

    @GET("api/titles/{titleGuid}/morefrompublisher")
    fun getFeaturedMoreFromPublisher(@Path("titleGuid") titleGuid: String, @Query("userGuid") userGuid: String?): Call<GetPublisherTitles.GetPublisherTitlesData>
}
