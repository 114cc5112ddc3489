/*
 * Runs the title page's in-app purchases through Google Play Billing or Amazon IAP, picking the
 * store on each call by appInfo.isAmazon. Prices are fetched from the store and handed to the
 * callback. A purchase is started in the store, and every receipt or token the store returns is
 * posted, with the user and title GUIDs, to TitlePurchaseService. The server's reply then drives
 * the loading dialog, errors, data refresh and, for an issue, opening it. setListener must be
 * called first, and activity must be set before a Google purchase. pendingIssue and titleGuid
 * carry state from starting a purchase to its asynchronous result, so only the latest started
 * purchase is tracked.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserDataResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePagePresenter
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * The title page's in-app purchasing through Google Play Billing or Amazon IAP: price look-ups,
 * issue and subscription purchases, credits and restore. Ownership is only ever decided by the
 * store API server, to which every store receipt is sent.
 */
class TitlePagePurchasing @Inject constructor(
        private val context: Context,
        private val appInfo: AppInfo,
        private val accountData: AccountData,
        retrofit: Retrofit
) : PurchasingListener {

    /**
     * launchBillingFlow needs an Activity; while this is null, Google purchases end in the error
     * callback.
     */
    var activity: FragmentActivity? = null

    /**
     * Retrofit builds the API client from the interface once per instance.
     */
    private val service = retrofit.create(TitlePurchaseService::class.java)
    private var view: TitlePagePresenter.View? = null
    private var callback: TitlePagePurchasingCallback? = null
    /**
     * Set when a purchase starts and sent with every later receipt. restorePurchases leaves it
     * unchanged, so restored receipts carry the title of the last purchase started, or null.
     */
    private var titleGuid: String? = null
    /**
     * The issue of the purchase in progress. It is null for subscriptions, credits use and
     * restores, so only an issue purchase opens the reader on success.
     */
    private var pendingIssue: Issue? = null
    /**
     * Request id of the last Amazon issue-price query; onProductDataResponse compares against it
     * to tell issue prices from subscription prices.
     */
    private var amazonIssueRequest: RequestId? = null
    /**
     * Guards registerAmazon so the listener is registered once per instance.
     */
    private var amazonRegistered = false

    /**
     * Built on first use, so the Amazon path never creates it. The listener receives the result of
     * every billing flow launched through this client.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(context).enablePendingPurchases().setListener { result, purchases ->
            when {
                // Only purchases in the PURCHASED state are sent, so pending ones are skipped; a
                // purchase with no SKU is sent with "".
                result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> purchases
                        .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        .forEach { sendPurchase(it.skus.firstOrNull() ?: "", it.purchaseToken, "google", pendingIssue) }
                // A user cancel is silent. Any other outcome that missed the first branch,
                // including OK with a null list, shows the purchase error.
                result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED -> callback?.showError(R.string.library_purchase_error)
            }
        }.build()
    }

    fun setListener(view: TitlePagePresenter.View?, callback: TitlePagePurchasingCallback) {
        this.view = view
        this.callback = callback
    }

    fun getIssuePrices(issues: List<Issue>) {
        // Registering first makes sure the product response reaches this object. The SKU set drops
        // issues without an Amazon SKU and removes duplicates.
        if (appInfo.isAmazon) {
            registerAmazon()
            amazonIssueRequest = PurchasingService.getProductData(issues.mapNotNull { it.amazonSku }.toSet())
        } else {
            // If no issue has a Google SKU, querySkus reports an empty list at once without
            // connecting.
            querySkus(issues.mapNotNull { it.androidInAppPurchaseString }, BillingClient.SkuType.INAPP) { callback?.setGoogleIssuePrices(it) }
        }
    }

    fun getSubscriptionPrices(subs: List<SubsInfoAppData>?) {
        // A null list returns without any callback, and subscriptions without a SKU are dropped.
        val skus = subs?.mapNotNull { it.inAppPurchaseString } ?: return
        if (appInfo.isAmazon) {
            registerAmazon()
            // This request id is not kept, so any successful product response whose id differs
            // from amazonIssueRequest is reported as subscription prices.
            PurchasingService.getProductData(skus.toSet())
        } else {
            querySkus(skus, BillingClient.SkuType.SUBS) { callback?.setGoogleSubscriptionPrices(it) }
        }
    }

    fun startIssuePurchase(issue: Issue) {
        // Kept for the asynchronous store result: pendingIssue decides whether the reader opens,
        // and titleGuid goes to the server.
        pendingIssue = issue
        titleGuid = issue.titleGuid
        if (appInfo.isAmazon) {
            amazonPurchase(issue.amazonSku)
        } else {
            launchGoogle(issue.androidInAppPurchaseString, BillingClient.SkuType.INAPP)
        }
    }

    fun startSubscriptionPurchase(sub: SubsInfoAppData, magazine: Magazine) {
        // Clearing pendingIssue means a confirmed subscription refreshes data but opens no issue.
        pendingIssue = null
        titleGuid = magazine.titleGuid
        val sku = sub.inAppPurchaseString
        if (appInfo.isAmazon) {
            amazonPurchase(sku)
        } else {
            launchGoogle(sku, BillingClient.SkuType.SUBS)
        }
    }

    /** Spends one of the subscription's remaining issue credits on this issue. */
    fun addCreditIssue(issue: Issue) {
        // Credits skip the stores entirely; the server spends the credit, and
        // resultCallback(issue) opens the issue if it succeeds.
        callback?.showLoadingDialog()
        service.useCredit(issue.id, accountData.userDetails.userGuid).enqueue(resultCallback(issue))
    }

    fun restorePurchases() {
        // Restored receipts never open the reader.
        pendingIssue = null
        if (appInfo.isAmazon) {
            registerAmazon()
            // With reset true, Amazon returns all of the user's receipts, not only those since the
            // last call; they arrive in onPurchaseUpdatesResponse.
            PurchasingService.getPurchaseUpdates(true)
            return
        }
        connect {
            // Both in-app and subscription purchases are queried, and for each OK result every
            // returned purchase is sent, whatever its state.
            for (type in listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
                billingClient.queryPurchasesAsync(type) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchases.forEach { sendPurchase(it.skus.firstOrNull() ?: "", it.purchaseToken, "google", null) }
                    }
                }
            }
        }
    }

    /**
     * Runs action at once if the client is ready. Otherwise it connects first and runs action on
     * an OK setup, or failed on any other setup result. A disconnection runs neither.
     */
    private fun connect(failed: () -> Unit = {}, action: () -> Unit) {
        // action() returns Unit, so return action() both runs it and leaves.
        if (billingClient.isReady) return action()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) action() else failed()
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun querySkus(skus: List<String>, type: String, result: (List<SkuDetails>) -> Unit) {
        // An empty SKU list answers at once, without starting a connection.
        if (skus.isEmpty()) return result(emptyList())
        // A failed connection is reported as an empty list, the same as a store that knows none of
        // the SKUs.
        connect({ result(emptyList()) }) {
            val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
            // A non-OK result or a null details list both become an empty list.
            billingClient.querySkuDetailsAsync(params) { billingResult, details ->
                result(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) details ?: emptyList() else emptyList())
            }
        }
    }

    private fun launchGoogle(sku: String?, type: String) {
        // The local copy freezes the activity at call time and lets the null check smart-cast for
        // the lambda below.
        val activity = activity
        if (sku == null || activity == null) {
            callback?.showError(R.string.library_purchase_error)
            return
        }
        // The details are fetched again because launchBillingFlow needs a SkuDetails object for
        // the SKU.
        querySkus(listOf(sku), type) { details ->
            val detail = details.firstOrNull()
            if (detail == null) callback?.showError(R.string.library_purchase_error)
            else billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(detail).build())
        }
    }

    private fun sendPurchase(sku: String, token: String, store: String, issue: Issue?) {
        // Each receipt shows the dialog and sends its own request, so a restore with several
        // receipts starts several requests.
        callback?.showLoadingDialog()
        service.sendPurchase(accountData.userDetails.userGuid, titleGuid, sku, token, store).enqueue(resultCallback(issue))
    }

    /** Reloads from the server after it answered; a confirmed issue is then opened. */
    private fun resultCallback(issue: Issue?) = object : Callback<TitlePurchaseService.PurchaseResult> {
        override fun onResponse(call: Call<TitlePurchaseService.PurchaseResult>, response: Response<TitlePurchaseService.PurchaseResult>) {
            callback?.hideLoadingDialog()
            // Success needs both an HTTP 2xx response and success true in the body; for example, a
            // 200 carrying success false still shows the error.
            val success = response.isSuccessful && response.body()?.success == true
            if (!success) callback?.showError(R.string.library_purchase_error)
            // Both refreshes run whatever the outcome, so the page reflects the server's state
            // after a failure too.
            callback?.refreshIssueData()
            callback?.refreshSubscriptionData()
            // The reader opens only on success and only when an issue was attached.
            if (success && issue != null) callback?.startReading(issue)
        }

        override fun onFailure(call: Call<TitlePurchaseService.PurchaseResult>, t: Throwable) {
            // A network failure hides the dialog and shows the error, without refreshing.
            callback?.hideLoadingDialog()
            callback?.showError(R.string.library_purchase_error)
        }
    }

    private fun registerAmazon() {
        if (!amazonRegistered) {
            // The application context is registered, so no activity is held by the Amazon SDK.
            PurchasingService.registerListener(context.applicationContext, this)
            amazonRegistered = true
        }
    }

    private fun amazonPurchase(sku: String?) {
        // A missing SKU reports the error without contacting Amazon.
        if (sku == null) {
            callback?.showError(R.string.library_purchase_error)
            return
        }
        registerAmazon()
        PurchasingService.purchase(sku)
    }

    /**
     * Amazon user data is not used.
     */
    override fun onUserDataResponse(response: UserDataResponse) {}

    override fun onProductDataResponse(response: ProductDataResponse) {
        // A failed price request produces no callback, so the caller is left without Amazon
        // prices.
        if (response.requestStatus != ProductDataResponse.RequestStatus.SUCCESSFUL) return
        val products = response.productData.values.toList()
        // Matching the stored request id marks issue prices; any other id means subscription
        // prices.
        if (response.requestId == amazonIssueRequest) callback?.setAmazonIssuePrices(products)
        else callback?.setAmazonSubscriptionPrices(products)
    }

    override fun onPurchaseResponse(response: PurchaseResponse) {
        val receipt = response.receipt
        when {
            // The receipt id is sent as the purchase token, with pendingIssue, so a confirmed
            // issue purchase opens that issue.
            response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL && receipt != null ->
                sendPurchase(receipt.sku, receipt.receiptId, "amazon", pendingIssue)
            else -> callback?.showError(R.string.library_purchase_error)
        }
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        // An unsuccessful restore is ignored without an error.
        if (response.requestStatus != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return
        // Cancelled receipts are skipped; the rest go to the server without an issue.
        response.receipts.filter { !it.isCanceled }.forEach { sendPurchase(it.sku, it.receiptId, "amazon", null) }
    }
}
