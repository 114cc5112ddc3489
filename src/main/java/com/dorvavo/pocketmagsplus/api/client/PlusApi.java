/*
 * Declares the Plus service endpoints as Retrofit calls: subscription status, categories, one
 * package, and the issues of a package or of one of its titles. It also declares two form posts,
 * one reporting read issues and one reporting a store purchase. Each method returns an unexecuted
 * Call that callers enqueue, and each path is relative to the base URL of the Retrofit instance
 * that builds the interface.
 */
package com.dorvavo.pocketmagsplus.api.client;

import java.util.List;

import io.swagger.client.models.CategoryAppData;
import io.swagger.client.models.IssueAppData;
import io.swagger.client.models.PackageAppData;
import io.swagger.client.models.UserPackageSubscriptionAppData;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Retrofit endpoints of the Plus service (Java: callers use both getCategories() and categories). */
public interface PlusApi {

    @GET("api/plus/packages/{packageId}/status")
    Call<UserPackageSubscriptionAppData> getUserPackageStatus(@Path("packageId") int packageId);

    @GET("api/plus/categories")
    Call<List<CategoryAppData>> getCategories();

    @GET("api/plus/packages/{packageId}")
    Call<PackageAppData> getPackage(@Path("packageId") int packageId);

    @GET("api/plus/packages/{packageId}/issues")
    Call<List<IssueAppData>> getPackageIssues(@Path("packageId") int packageId);

    @GET("api/plus/packages/{packageId}/titles/{titleId}/issues")
    Call<List<IssueAppData>> getTitleIssues(@Path("packageId") int packageId, @Path("titleId") int titleId);

    /**
     * Retrofit sends each id in the list as its own issueIds field, so ids 3 and 8 go as
     * issueIds=3&issueIds=8.
     */
    @FormUrlEncoded
    @POST("api/plus/packages/{packageId}/reads")
    Call<Void> sendReads(@Path("packageId") int packageId, @Field("issueIds") List<Integer> issueIds);

    /**
     * The response body of a purchase post is the package subscription record.
     */
    @FormUrlEncoded
    @POST("api/plus/packages/{packageId}/purchases")
    Call<UserPackageSubscriptionAppData> sendPurchase(@Path("packageId") int packageId, @Field("sku") String sku,
                                                      @Field("purchaseToken") String purchaseToken);
}
