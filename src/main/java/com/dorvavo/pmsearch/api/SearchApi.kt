/*
 * Declares one Retrofit GET, resolved against the client's base URL, that sends the search text
 * and a result page number as query parameters.
 */
package com.dorvavo.pmsearch.api

import com.dorvavo.magclonerreader.datamodel.Magazine
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Store search by title text. */
interface SearchApi {
    @GET("api/search")
    fun search(@Query("query") query: String, @Query("page") page: Int): Call<ArrayList<Magazine>?>
}
