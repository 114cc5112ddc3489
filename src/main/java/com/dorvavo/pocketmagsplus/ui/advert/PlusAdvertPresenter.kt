/*
 * Drives the subscription advert: it shows the package's title covers, asks Google Play billing
 * for the price of the package's store product, starts the purchase flow and reports a completed
 * purchase to the Plus server. start feeds loadPrice from the cached package or from a fresh load.
 * loadPrice connects the BillingClient and stores skuDetails, which onPurchasePress needs.
 * onPurchasesUpdated receives the result from that client, forwards the purchase token and reloads
 * the tab once the returned status is active.
 */
package com.dorvavo.pocketmagsplus.ui.advert

import android.app.Activity
import android.content.res.Resources
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.extensions.isActive
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser
import io.swagger.client.models.PackageAppData
import io.swagger.client.models.TitleAppData
import io.swagger.client.models.UserPackageSubscriptionAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

/**
 * The screen for non-subscribers: the Plus price from Google Play and its purchase. Access is only granted once
 * the server confirms the purchase.
 */
class PlusAdvertPresenter @Inject constructor(
        private val activity: Activity,
        private val resources: Resources,
        private val plusApi: PlusApi,
        private val plusTitles: PlusTitles,
        private val plusUser: PlusUser
) : BasePresenter<PlusAdvertPresenter.View>(), PurchasesUpdatedListener {

    interface View : BaseView {
        fun setImageUrls(images: List<TitleAppData>)
        fun reloadPlusTab()
        fun setPriceLabelText(labelText: String)
        fun setButtonText(text: String)
    }

    /**
     * Both stay null until loadPrice connects and the price query succeeds, and skuDetails is what
     * enables purchasing.
     */
    private var billingClient: BillingClient? = null
    private var skuDetails: SkuDetails? = null

    override fun start() {
        val cached = plusTitles.getPackage(PocketmagsPlus.PACKAGE_ID)
        // A failed load leaves the price unset, so the purchase button only shows the unavailable
        // message.
        if (cached != null) loadPrice(cached) else plusTitles.load(PocketmagsPlus.PACKAGE_ID) { if (it != null) loadPrice(it) }
    }

    fun getCoversForTitle(titleId: Int): List<TitleAppData>? {
        val titles = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID) ?: return null
        val title = titles[titleId] ?: return null
        // Returns the other titles in the same category, excluding the given entry by identity.
        // With titles 1 and 2 in category 5 and title 3 in category 7, title 1 gives [2]. The
        // result is null if the titles are not loaded or the id is unknown.
        return titles.values.filter { it.categoryId == title.categoryId && it !== title }
    }

    fun onPurchasePress() {
        val details = skuDetails
        if (details == null) {
            Toast.makeText(activity, R.string.plus_purchase_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        billingClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    private fun loadPrice(plusPackage: PackageAppData) {
        // Covers are shown even when the package has no store product; without googleSku, no
        // billing connection is made.
        mView?.setImageUrls(plusPackage.titles ?: emptyList())
        val sku = plusPackage.googleSku ?: return
        val client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // On a setup failure the method returns and leaves skuDetails null.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(BillingClient.SkuType.SUBS).build()
                client.querySkuDetailsAsync(params) { queryResult, list ->
                    val details = list?.firstOrNull()
                    if (queryResult.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                        // The view and skuDetails are updated on the UI thread, and the label puts
                        // the store's formatted price into plus_price_label.
                        activity.runOnUiThread {
                            skuDetails = details
                            mView?.setPriceLabelText(resources.getString(R.string.plus_price_label, details.price))
                            mView?.setButtonText(resources.getString(R.string.plus_subscribe))
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        // A canceled or failed flow has a non-OK code and stops above; here only the first
        // purchase in PURCHASED state goes on, so pending ones are skipped.
        val purchase = purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED } ?: return
        plusApi.sendPurchase(PocketmagsPlus.PACKAGE_ID, skuDetails?.sku, purchase.purchaseToken)
                .enqueue(object : Callback<UserPackageSubscriptionAppData> {
                    override fun onResponse(call: Call<UserPackageSubscriptionAppData>, response: Response<UserPackageSubscriptionAppData>) {
                        val status = response.body() ?: return
                        // The server's status is stored whether or not it is active, and the tab
                        // reloads only when it is.
                        plusUser.setCurrentPlusData(status)
                        if (status.isActive()) mView?.reloadPlusTab()
                    }

                    override fun onFailure(call: Call<UserPackageSubscriptionAppData>, t: Throwable) {}
                })
    }
}
