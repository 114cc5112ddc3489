/*
 * Shows one featured article as HTML in a web view, with a bottom bar that either offers to buy
 * its issue or shows a launch button to open it. onCreate reads the article, issue and
 * subscription extras that show() packs, hands them to the presenter and calls start. start pushes
 * the HTML, then the owned or unowned state, back through the View methods. Buy and subscribe taps
 * end the activity with a result for the launching fragment.
 */
package com.dorvavo.magclonerbase.ui.fragments.featuredarticle

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionCallback
import com.dorvavo.magclonerbase.ui.popups.issue.PopupIssue
import com.dorvavo.magclonerbase.ui.utils.PurchaseButtonsUtil
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions.GetSubscriptionsValue
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.AppInfo

import javax.inject.Inject

class FeaturedArticleActivity : BaseActivity(), FeaturedArticlePresenter.View, TitlePageSectionCallback {

    @Inject lateinit var presenter: FeaturedArticlePresenter

    @Inject lateinit var appInfo: AppInfo

    @Inject lateinit var subscriptionPricing: SubscriptionPricing

    /**
     * Runs from onCreate before presenter.issue is assigned; the listeners read presenter.issue
     * only when tapped, so they see the value set later in onCreate.
     */
    override fun initUi() {
        super.initUi()

        findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption).setOnClickListener { onSubscriptionClick() }
        findViewById<MaterialButton>(R.id.titlepage_button_issue).setOnClickListener { onIssueBuyClick(presenter.issue) }
        findViewById<MaterialButton>(R.id.featured_article_bottom_view_launch_button).setOnClickListener { onIssueClick(presenter.issue) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_article)
        ButterKnife.bind(this)
        initUi()

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarColour(toolbar, true)

        // The "issue" key is a literal here while the other keys use constants; it must match the
        // key used in show() and in the result built by onIssueBuyClick.
        val featuredArticle = intent.getParcelableExtra<FeaturedArticle>(KEY_ARTICLE)
        val issue = intent.getParcelableExtra<Issue>("issue")
        val featuredSubs = intent.getParcelableExtra<GetSubscriptionsValue>(KEY_SUBS)

        title = featuredArticle?.title

        presenter.attachView(this)
        // Article and issue must both be present in the intent, or the !! throws
        // NullPointerException here. Both must be assigned before start(), because the presenter
        // reads them as lateinit properties.
        presenter.featuredArticle = featuredArticle!!
        presenter.issue = issue!!
        presenter.subs = featuredSubs
        presenter.start()
    }



    override fun notifyChange() {}



    override fun onInject() {
        (application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(this))
                .inject(this)
    }


    override fun getIssueDownloadProgress(issue: Issue, custom: Boolean): Int {
        return 0
    }

    override fun onIssueBuyClick(issue: Issue) {
        val intent = Intent()
        intent.putExtra("issue", issue)
        // Result code RESULT_BUY returns the chosen issue to the launching fragment, which started this
        // activity with request code 1.
        setResult(PopupIssue.RESULT_BUY, intent)
        finish()
    }

    override fun onPlusClick() {}

    override fun onAppClick(magazine: Magazine) {}



    override fun onIssueClick(issue: Issue) {
        // Hands the issue to mStartReadMagazineUtil with null as the second argument and
        // mToolbarColour as the colour.
        mStartReadMagazineUtil.StartReadMagazine(issue, null, mToolbarColour)
    }

    override fun onArticleClick(article: FeaturedArticle) {}

    override fun onIssueMenuClick(issue: Issue, view: View) {
    }

    override fun isSubscriptionOnly(): Boolean {
        return false
    }

    override fun setIssue(issue: Issue) {
        PurchaseButtonsUtil.setIssueButton(issue, this, false, findViewById(R.id.root_view))
        // The cover shown is lowCoverUrl with every ".bin" replaced by ".jpg", so ".../cover.bin"
        // loads ".../cover.jpg".
        Glide.with(this).load(issue.lowCoverUrl.replace(".bin", ".jpg")).into(findViewById<ImageView>(R.id.featured_article_bottom_view_image))

    }

    override fun setSubscription(issue: Issue, subs: GetSubscriptionsValue?) {
        // subs may be null when show() was given no subscription data; it is passed on unchanged.
        PurchaseButtonsUtil.setSubscriptionButton(issue, subs, appInfo.isPocketmagsApp, subscriptionPricing, getResources(), findViewById(R.id.root_view))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up/home closes without calling setResult, so the launching fragment gets
            // RESULT_CANCELED and takes neither the buy nor the subscribe path.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSubscriptionClick() {
        // Result code RESULT_SUBSCRIBE carries no extras, unlike RESULT_BUY.
        setResult(PopupIssue.RESULT_SUBSCRIBE)
        finish()
    }

    override fun setHtml(html: String?) {
        findViewById<WebView>(R.id.featured_article_webview).setWebChromeClient(WebChromeClient())
        // A null body loads an empty page instead of failing. The body is loaded as it is, not as a
        // URL-encoded data URL, so '%', '#' and non-ASCII text show as written.
        findViewById<WebView>(R.id.featured_article_webview).loadDataWithBaseURL(null, html ?: "", "text/html", "UTF-8", null)
    }

    /**
     * This pair keeps exactly one of the purchasing row and the launch button visible;
     * showPurchasingView does the reverse.
     */
    override fun showPurchasedView() {
        findViewById<LinearLayout>(R.id.featured_article_bottom_view_purchasing).visibility = View.GONE
        findViewById<MaterialButton>(R.id.featured_article_bottom_view_launch_button).visibility = View.VISIBLE

    }

    override fun showPurchasingView() {
        findViewById<LinearLayout>(R.id.featured_article_bottom_view_purchasing).visibility = View.VISIBLE
        findViewById<MaterialButton>(R.id.featured_article_bottom_view_launch_button).visibility = View.GONE
    }

    companion object {

        const val KEY_ARTICLE = "featuredarticle"
        const val KEY_SUBS = "featuredsubs"

        /**
         * Starts the activity with request code 1, so its result returns to the fragment's
         * onActivityResult. subs may be null, and the toolbar colour goes under "toolbarcolour", a
         * key this class does not read itself.
         */
        fun show(fragment: Fragment, featuredArticle: FeaturedArticle, issue: Issue, subs: GetSubscriptionsValue?, toolbarColour: Int) {
            val intent = Intent(fragment.context, FeaturedArticleActivity::class.java)
            intent.putExtra(KEY_ARTICLE, featuredArticle)
            intent.putExtra("issue", issue)
            intent.putExtra(KEY_SUBS, subs)
            intent.putExtra("toolbarcolour", toolbarColour)
            fragment.startActivityForResult(intent, 1)
        }
    }
}
