/*
 * Caches each Plus package fetched from the server, together with its titles indexed by titleId,
 * so screens can read them synchronously after an asynchronous load. load enqueues the request
 * and, on a non-null body, replaces both cache entries for that package before invoking the
 * optional callback. getPackage and getTitles return null until a load for that id has succeeded.
 */
package com.dorvavo.pocketmagsplus.database

import com.dorvavo.pocketmagsplus.api.client.PlusApi
import io.swagger.client.models.PackageAppData
import io.swagger.client.models.TitleAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject
import javax.inject.Singleton

/** The titles of each Plus package, keyed by titleId, as last loaded from PlusApi. */
@Singleton
class PlusTitles @Inject constructor(private val plusApi: PlusApi) {

    private val packages = HashMap<Int, PackageAppData>()
    private val titles = HashMap<Int, Map<Int, TitleAppData>>()

    fun getTitles(packageId: Int): Map<Int, TitleAppData>? = titles[packageId]

    fun getPackage(packageId: Int): PackageAppData? = packages[packageId]

    /** Fetches the package; the callback gets it, or null on failure. */
    fun load(packageId: Int, callback: ((PackageAppData?) -> Unit)? = null) {
        plusApi.getPackage(packageId).enqueue(object : Callback<PackageAppData> {
            override fun onResponse(call: Call<PackageAppData>, response: Response<PackageAppData>) {
                val plusPackage = response.body()
                if (plusPackage != null) {
                    packages[packageId] = plusPackage
                    // Titles without a titleId are dropped, and if two titles share an id,
                    // associateBy keeps the later one.
                    titles[packageId] = (plusPackage.titles ?: emptyList())
                            .filter { it.titleId != null }
                            .associateBy { it.titleId!!.toInt() }
                }
                // The callback runs after the caches are written, so it may read getTitles. An
                // error response has no body, so it reaches the callback as null and the old cache
                // stays.
                callback?.invoke(plusPackage)
            }

            override fun onFailure(call: Call<PackageAppData>, t: Throwable) {
                callback?.invoke(null)
            }
        })
    }
}
