/*
 * Caches the signed-in user's package subscription status in SharedPreferences as Gson JSON, under
 * KEY joined with the account's user GUID, and refreshes it from PlusApi. Every read method
 * decodes the stored JSON again on each call, so it reflects whatever setCurrentPlusData last
 * wrote for the current user. refreshPlusData fetches through Retrofit without blocking, stores
 * any non-null body and then passes the result to the caller's callback. Because the key includes
 * the GUID, each account keeps its own entry.
 */
package com.dorvavo.pocketmagsplus.user

import android.content.SharedPreferences
import com.google.gson.Gson
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.extensions.isActive
import io.swagger.client.models.UserPackageSubscriptionAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import javax.inject.Inject

class PlusUser @Inject constructor()
{
    companion object
    {
        const val KEY = "plus_user_data_"
    }

    interface PlusUserCallback
    {
        // Receives the fetched status, or null when the request failed or returned no body.
        fun onRefresh(userData: UserPackageSubscriptionAppData?)
    }

    @Inject lateinit var plusApi: PlusApi
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var gson: Gson

    @Inject lateinit var accountData: AccountData

    private fun getCurrentPlusData(): UserPackageSubscriptionAppData?
    {
        // An absent key yields the empty default, which maps to null below instead of reaching
        // Gson.
        val jsonString = sharedPreferences.getString(KEY + accountData.userDetails.userGuid, "")
        if (jsonString == ""){
            return null
        } else {
            return gson.fromJson(jsonString, UserPackageSubscriptionAppData::class.java)
        }
    }

    fun getUserPackageId(): Int
    {
        // -1 means there is no cached status or it has no id.
        return getCurrentPlusData()?.id ?: -1
    }

    fun isActive(): Boolean
    {
        val currentPlusData = getCurrentPlusData()
        return currentPlusData != null && currentPlusData.isActive()
    }

    fun isExpired(): Boolean
    {
        val currentPlusData = getCurrentPlusData()
        // No cached data, or cached data without an expiry date, counts as not expired.
        if (currentPlusData?.expiryDate != null)
        {
            val now = Calendar.getInstance().time
            return currentPlusData.expiryDate!! < now
        }
        else
        {
            return false
        }
    }

    fun refreshPlusData(plusUserCallback: PlusUserCallback)
    {
        val currentPlusData = getCurrentPlusData()
        // Only missing or inactive cached data starts a request; when the cache is active nothing
        // is fetched and the callback is never invoked.
        if (currentPlusData == null || currentPlusData.isActive().not())
        {
            val call = plusApi.getUserPackageStatus(1)
            call.enqueue(object : Callback<UserPackageSubscriptionAppData>
            {
                override fun onResponse(call: Call<UserPackageSubscriptionAppData>, response: Response<UserPackageSubscriptionAppData>)
                {
                    val userData = response.body()
                    // Cache the fresh status before handing it back
                    if (userData != null)
                    {
                        setCurrentPlusData(userData)
                    }
                    plusUserCallback.onRefresh(userData)
                }

                override fun onFailure(call: Call<UserPackageSubscriptionAppData>, t: Throwable)
                {
                    plusUserCallback.onRefresh(null)
                }
            })
        }
    }


    fun setCurrentPlusData(userPackage: UserPackageSubscriptionAppData)
    {
        val jsonString = gson.toJson(userPackage)
        sharedPreferences.edit()
                .putString(KEY + accountData.userDetails.userGuid, jsonString)
                .apply()
    }
}
