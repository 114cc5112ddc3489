/*
 * Root Dagger bindings for AppComponent. The Application given to the constructor serves as the
 * Context and as the source of Resources and the default SharedPreferences. Gson, Volley's queue,
 * one Retrofit and the API interfaces made from it are @Singleton, so the whole graph shares one
 * of each. The Plus client is a copy of that Retrofit with an added OkHttp interceptor.
 */
package com.dorvavo.base.di.modules

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.preference.PreferenceManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.dorvavo.base.api.AppService
import com.dorvavo.base.api.IssueTitleService
import com.dorvavo.base.api.UserService
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.pmsearch.api.SearchApi
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/** App-wide bindings: the application context, Android services, JSON and the store API clients. */
@Module
class AppModule(private val application: Application) {

    /**
     * Any Context injected from the root graph is the Application, so singletons that keep it hold
     * no screen.
     */
    @Provides fun provideContext(): Context = application

    @Provides fun provideResources(): Resources = application.resources

    /**
     * Unscoped, but each call opens the default preferences file, which is the file AccountData
     * reads and writes.
     */
    @Provides fun provideSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    @Provides @Singleton fun provideGson(): Gson = Gson()

    @Provides @Singleton fun provideRequestQueue(): RequestQueue = Volley.newRequestQueue(application)

    /**
     * AppInfo's baseUrl is read once, when the singleton is first built; Retrofit requires it to
     * end in a slash so that relative paths such as api/titles/issues resolve under it.
     */
    @Provides @Singleton
    fun provideRetrofit(appInfo: AppInfo, gson: Gson): Retrofit = Retrofit.Builder()
            .baseUrl(appInfo.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * create returns a proxy that turns each interface call into an HTTP request on this shared
     * Retrofit; the next two bindings work the same way.
     */
    @Provides @Singleton fun provideAppService(retrofit: Retrofit): AppService = retrofit.create(AppService::class.java)

    @Provides @Singleton fun provideIssueTitleService(retrofit: Retrofit): IssueTitleService = retrofit.create(IssueTitleService::class.java)

    @Provides @Singleton fun provideUserService(retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

    /** Every Plus call carries the signed-in account's GUID as userGuid, as the store's calls do, so the server answers for that user. */
    @Provides @Singleton
    fun providePlusApi(retrofit: Retrofit, accountData: AccountData): PlusApi = retrofit.newBuilder()
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request()
                // newBuilder keeps the base URL and the Gson converter and swaps in this client.
                // The GUID is read on every request rather than once, so a later login or logout
                // takes effect, and getUserDetails creates and stores a random GUID if none exists
                // yet.
                val url = request.url().newBuilder().addQueryParameter("userGuid", accountData.userDetails.userGuid).build()
                // Only the URL changes; the method, headers and body of the original request are
                // carried over.
                chain.proceed(request.newBuilder().url(url).build())
            }.build())
            .build().create(PlusApi::class.java)

    @Provides @Singleton fun provideSearchApi(retrofit: Retrofit): SearchApi = retrofit.create(SearchApi::class.java)

    /**
     * Unscoped, so each injection point gets its own empty adapter.
     */
    @Provides fun provideSectionedAdapter(): SectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
}
