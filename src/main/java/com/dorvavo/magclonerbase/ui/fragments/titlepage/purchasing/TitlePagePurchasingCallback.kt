/*
 * Receiver of TitlePagePurchasing's results, with a separate price setter for each store and
 * purchase type. After each server reply it gets hideLoadingDialog, then showError on failure,
 * then both refresh calls, then startReading for a confirmed issue purchase.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing

import com.amazon.device.iap.model.Product
import com.android.billingclient.api.SkuDetails
import com.dorvavo.magclonerreader.datamodel.Issue

/** What TitlePagePurchasing reports back: store prices, progress, errors and data to reload. */
interface TitlePagePurchasingCallback {
    fun setAmazonIssuePrices(products: List<Product>)
    fun setAmazonSubscriptionPrices(products: List<Product>)
    fun setGoogleIssuePrices(skuDetails: List<SkuDetails>)
    fun setGoogleSubscriptionPrices(skuDetails: List<SkuDetails>)
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun showError(error: Int)
    fun startReading(issue: Issue?)
    fun refreshIssueData()
    fun refreshSubscriptionData()
}
