/*
 * Holds the featured article, its issue and optional subscription data, and on start() drives the
 * attached view: the HTML first, then either the owned state or the purchase state with its issue
 * and subscription buttons.
 */
package com.dorvavo.magclonerbase.ui.fragments.featuredarticle

import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions.GetSubscriptionsValue
import com.dorvavo.magclonerreader.datamodel.Issue

import javax.inject.Inject

class FeaturedArticlePresenter @Inject constructor() : BasePresenter<FeaturedArticlePresenter.View>() {

    lateinit var featuredArticle: FeaturedArticle

    lateinit var issue: Issue

    var subs: GetSubscriptionsValue? = null

    interface View: BaseView {

        fun showPurchasedView()

        fun showPurchasingView()

        fun setIssue(issue: Issue)

        fun setSubscription(issue: Issue, subs: GetSubscriptionsValue?)

        fun setHtml(html: String?)

    }

    private fun loadPurchasing() {
        // Owned issues get only the launch view. Unowned ones switch to the purchase view before
        // the buttons are filled in. Each call is skipped while no view is attached.
        if (issue.isOwned) {
            mView?.showPurchasedView()
        } else {
            mView?.showPurchasingView()
            mView?.setIssue(issue)
            mView?.setSubscription(issue, subs)
        }

    }

    private fun loadWebView() {
        mView?.setHtml(featuredArticle.body)
    }

    override fun start() {
        loadWebView()
        loadPurchasing()
    }

}
