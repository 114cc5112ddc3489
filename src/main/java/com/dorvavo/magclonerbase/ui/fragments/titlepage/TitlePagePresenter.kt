/*
 * Drives one magazine's title page. start() passes the magazine, this presenter as callback and
 * the view to TitlePagePresenterData, then requests data. When finishedLoadingData() is called
 * back, it rebuilds the SectionedRecyclerViewAdapter with the latest issue, optional featured
 * articles, specials, back issues and more-from-publisher sections. Store prices arrive through
 * the purchasing callbacks (Amazon IAP or Google Play Billing) and are copied onto matching issues
 * and subscription entries by SKU. Once both kinds of price are set, a one-time welcome tour may
 * open. Section clicks and activity results are routed into reading, popups, issue purchase or the
 * subscription flow.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.amazon.device.iap.model.Product
import com.android.billingclient.api.SkuDetails
import com.dorvavo.base.api.AppService
import com.dorvavo.base.firebase.RemoteConfigImpl
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.account.LoginActivity
import com.dorvavo.magclonerbase.indexing.PmAppIndexing
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.push.amazon.AmazonPushSetup
import com.dorvavo.magclonerbase.push.google.GooglePushSetup
import com.dorvavo.magclonerbase.ui.activities.ActivityWelcomeTourBranded
import com.dorvavo.magclonerbase.ui.activities.gifting.GiftActivationActivity
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesFragment
import com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing.TitlePagePurchasing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing.TitlePagePurchasingCallback
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.BackIssuesSection
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.FeaturedArticlesSection
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.LatestIssueSection
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.MoreFromPublisherSection
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionCallback
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionFactory
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionFactoryImpl
import com.dorvavo.magclonerbase.ui.popups.issue.PopupIssue
import com.dorvavo.magclonerbase.ui.utils.LibraryUtils
import com.dorvavo.magclonerreader.analytics.AnalyticsSuite
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData
import com.dorvavo.magclonerreader.datamodel.v5.GetPublisherTitles
import com.dorvavo.magclonerreader.preferences.MCPreferences
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.DeviceInfo
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.magclonerreader.utils.PmShare
import com.dorvavo.magclonerreader.utils.ServerAppInfo
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback

/**
 * Created by injection. It implements the section, purchasing and data callback interfaces, so the
 * sections, TitlePagePurchasing and TitlePagePresenterData all call back into this one object.
 */
class TitlePagePresenter @Inject
constructor() : BasePresenter<TitlePagePresenter.View>(), TitlePageSectionCallback, TitlePagePurchasingCallback, TitlePagePresenterData.DataCallback {

	// Must be assigned before start(). start(), onSubscriptionClick(), shouldShowPlusBanner() and
	// loadMoreFromPublisher() read it, and reading it unset throws
	// UninitializedPropertyAccessException.
	lateinit var magazine: Magazine

	@Inject lateinit var serverAppInfo: ServerAppInfo

	@Inject lateinit var analyticsSuite: AnalyticsSuite

	@Inject lateinit var indexing: PmAppIndexing

	@Inject lateinit var resources: Resources
	@Inject lateinit var deviceInfo: DeviceInfo
	@Inject lateinit var share: PmShare
	@Inject lateinit var appService: AppService

	@Inject lateinit var adapter: SectionedRecyclerViewAdapter
	@Inject lateinit var plusUser: PlusUser
	@Inject lateinit var appInfo: AppInfo
	@Inject lateinit var presenterData: TitlePagePresenterData
	@Inject lateinit var purchasing: TitlePagePurchasing
	@Inject lateinit var fileTools: FileTools
	@Inject lateinit var googlePushSetup: GooglePushSetup
	@Inject lateinit var amazonPushSetup: AmazonPushSetup
	@Inject lateinit var preferences: MCPreferences
	@Inject lateinit var accountData: AccountData
	@Inject lateinit var libraryUtils: LibraryUtils
	@Inject lateinit var plusTitles: PlusTitles
	@Inject lateinit var remoteConfigImpl: RemoteConfigImpl

	// Not injected and can be swapped. finishedLoadingData() and addBackIssues() take the
	// latest-issue and back-issues sections from it, while the featured and more-from-publisher
	// sections are built directly.
	var sectionFactory: TitlePageSectionFactory = TitlePageSectionFactoryImpl()

	// Holds the specials section created by finishedLoadingData() when the home layout asks for a
	// separate specials section and at least one special issue exists.
	private var sectionSpecials: BackIssuesSection? = null
	// These two flags gate checkWelcomeTour(). Each becomes true after the first price callback of
	// its kind and stays true for the life of the presenter.
	private var issuePricesSet: Boolean = false
	private var subPricesSet: Boolean = false
	// Per-instance guard used alongside the stored preference, so the tour opens at most once per
	// presenter even if the preference write does not take effect.
	private var hasShownWelcomeTour: Boolean = false

	@Inject lateinit var subscriptionPricing: SubscriptionPricing

	// Snapshot of the account guid taken in start(). onResume() compares it with the live value to
	// detect that a different user has logged in.
	private var userGuid: String? = null

	// Reads the guid live from accountData on every call, unlike the cached userGuid field.
	fun getUserGuid(): String? {
		return accountData.userDetails.userGuid
	}

	// Stays false in this class, so specialsMaxSize resolves to spanCount.
	private var showAllSpecials: Boolean = false

	override fun getTitlePagePurchasing(): TitlePagePurchasing =
		purchasing

	override fun isSubscriptionOnly(): Boolean =
		appInfo.isSubscriptionOnly

	// Compares every product with every issue by amazonSku. For example, 3 products and 10 issues
	// give 30 comparisons. When issues is null, each product is skipped, but onIssuePricesSet()
	// still runs, so the flag is set even when no price was applied.
	override fun setAmazonIssuePrices(products: List<Product>) {
		for (product in products) {
			if (presenterData.issues == null)
				continue
			for (issue in presenterData.issues!!) {
				if (issue.amazonSku == product.sku) {
					issue.setAmazonPrice(product)
				}
			}
		}
		onIssuePricesSet()
	}

	// Matches subscription options by inAppPurchaseString. A null subscriptions object or a null
	// option list skips every product, yet onSubPricesSet() still marks subscription prices as
	// set.
	override fun setAmazonSubscriptionPrices(products: List<Product>) {
		for (product in products) {
			if (presenterData.subscriptions == null)
				continue
			if (presenterData.subscriptions!!.listSubsInfoAppData == null)
				continue
			for (sub in presenterData.subscriptions!!.listSubsInfoAppData!!) {
				if (sub.inAppPurchaseString == product.sku) {
					sub.setAmazonPrice(product)
				}
			}
		}
		onSubPricesSet()
	}

	// Google counterpart of setAmazonIssuePrices. It matches on androidInAppPurchaseString instead
	// of amazonSku, and it marks issue prices as set even when nothing matched.
	override fun setGoogleIssuePrices(skuDetails: List<SkuDetails>) {
		for (skuDetail in skuDetails) {
			if (presenterData.issues == null)
				continue
			for (issue in presenterData.issues!!) {
				if (issue.androidInAppPurchaseString == skuDetail.sku) {
					issue.setGooglePrice(skuDetail)
				}
			}
		}
		onIssuePricesSet()
	}

	// Google counterpart of setAmazonSubscriptionPrices, matching SkuDetails.sku against each
	// option's inAppPurchaseString.
	override fun setGoogleSubscriptionPrices(skuDetails: List<SkuDetails>) {
		for (skuDetail in skuDetails) {
			if (presenterData.subscriptions == null)
				continue
			if (presenterData.subscriptions!!.listSubsInfoAppData == null)
				continue
			for (sub in presenterData.subscriptions!!.listSubsInfoAppData!!) {
				if (sub.inAppPurchaseString == skuDetail.sku) {
					sub.setGooglePrice(skuDetail)
				}
			}
		}
		onSubPricesSet()
	}

	override fun setCustomIssues(customIssues: ArrayList<CustomIssue>) {
		for (customIssue in customIssues) {

		}
	}

	// Refreshes the whole adapter because priced issues can sit in the latest, specials and
	// back-issues sections alike.
	private fun onIssuePricesSet() {
		issuePricesSet = true
		adapter.notifyDataSetChanged()
		checkWelcomeTour()
	}

	// Only item 0 of the latest section is refreshed, since that is the section built with the
	// subscriptions object. The null check covers prices arriving before finishedLoadingData() has
	// added that section.
	private fun onSubPricesSet() {
		subPricesSet = true
		if (adapter.getSection(SECTION_LATEST) != null)
			adapter.notifyItemChangedInSection(SECTION_LATEST, 0)
		checkWelcomeTour()
	}

	override fun onAppClick(magazine: Magazine) {
		mView?.gotoAppStore(magazine)
	}

	override fun onArticleClick(article: FeaturedArticle) {
		mView?.showArticle(article)
	}

	override fun onPlusClick() {
		mView?.gotoPlus()
	}

	// Checks run in a fixed order: an owned issue opens for reading, offline shows a toast,
	// remaining subscription credits offer a credit dialog, the latest issue with subscription
	// options offers a subscribe dialog, and anything else starts a straight issue purchase.
	override fun onIssueBuyClick(issue: Issue) {
		if (issue.isOwned) {
			mView?.readIssue(issue)
			return
		}

		if (!deviceInfo.isOnline) {
			mView?.showToast(R.string.toast_no_internet, Toast.LENGTH_SHORT)
			return
		}

		// Elvis binds tighter than the comparison, so a null subscriptions object counts as 0
		// credits. Special and free issues never take the credit path.
		if (presenterData.subscriptions?.subsRemaining ?: 0 > 0 && !issue.isSpecial && !issue.isFree) {
			// Positive spends a credit on this issue, negative buys it outright, and neutral only
			// dismisses the dialog.
			mView?.showDialog(R.string.dialog_use_credit, R.string.dialog_use_credit_message, R.string.yes, R.string.cancel, R.string.no, DialogInterface.OnClickListener { dialog, which ->
				when (which) {
					DialogInterface.BUTTON_POSITIVE -> purchasing.addCreditIssue(issue)
					DialogInterface.BUTTON_NEUTRAL -> {
					}
					DialogInterface.BUTTON_NEGATIVE -> purchasing.startIssuePurchase(issue)
				}
				dialog.dismiss()
			})
		} else {

			//if this is the latest issue and has subscriptions, ask whether to subscribe instead
			if (presenterData.issues != null && presenterData.issues!!.size > 0 && issue.id == presenterData.issues!![0]?.id) {
				// Only reached for the first entry of issues, the one shown as the latest issue.
				// Special or free issues, or a magazine with no subscription options, fall through
				// to the plain purchase below.
				if (presenterData.subscriptions != null && presenterData.subscriptions!!.listSubsInfoAppData != null && presenterData.subscriptions!!.listSubsInfoAppData!!.size > 0 && !issue.isSpecial && !issue.isFree) {
					mView?.showDialog(R.string.dialog_ask_subscribe, R.string.dialog_ask_subscribe_detail, R.string.yes, R.string.no, DialogInterface.OnClickListener { dialog, which ->
						when (which) {
							DialogInterface.BUTTON_POSITIVE -> onSubscriptionClick()
							DialogInterface.BUTTON_NEUTRAL -> {
							}
							DialogInterface.BUTTON_NEGATIVE -> purchasing.startIssuePurchase(issue)
						}
						dialog.dismiss()
					}) ?: return
					return
				}
			}

			// Reached when the issue is not the latest one or no subscribe prompt applies.
			purchasing.startIssuePurchase(issue)
		}
	}

	// Owned issues open directly. Subscription-only apps send every other issue into the
	// subscription flow instead of the issue popup.
	override fun onIssueClick(issue: Issue) {
		if (issue.isOwned) {
			mView?.readIssue(issue)
		} else if (appInfo.isSubscriptionOnly) {
			onSubscriptionClick()
		} else {
			mView?.showIssuePopup(issue)
		}
	}

	// Adapts library menu actions to this page. A refresh reloads the data with the loading
	// indicator, and a download refresh with a null issue passes id 0 to updateDownloadStatus.
	override fun onIssueMenuClick(issue: Issue, view: android.view.View) {
		libraryUtils.getPopupMenu(issue, view, object : LibraryUtils.OnLibraryUtilsListener {

			override fun refresh() {
				loadData(false)
			}

			override fun refreshFilter() {
			}

			override fun refreshDownload(issue: Issue?) {
				updateDownloadStatus(issue?.id ?: 0)
			}

			override fun refreshDownload(id: Int) {
				updateDownloadStatus(id)
			}

			override fun deleteAllIssues(magazine: Magazine) {

			}

			override fun reBindToService() {}
		})?.show()

	}

	// When a custom issue is requested but presenterData has no matching custom issue, the
	// standard download percentage is returned instead.
	override fun getIssueDownloadProgress(issue: Issue, custom: Boolean): Int {
		return if(custom && presenterData.getCustomIssue(issue) != null) {
			fileTools.getCustomIssueDownloaded(presenterData.getCustomIssue(issue))
		} else {
			fileTools.getIssueDownloadPercentage(issue)
		}
	}

	override fun notifyChange() {
		adapter.notifyDataSetChanged()
	}

	override fun showLoadingDialog() {
		mView?.showLoadingDialog()
	}

	override fun hideLoadingDialog() {
		mView?.hideLoadingDialog()
	}

	override fun showError(error: Int) {
		mView?.showToast(error, Toast.LENGTH_LONG)
	}

	override fun updateAdapter() {
		adapter.notifyDataSetChanged()
	}

	override fun startReading(issue: Issue?) {
		if(issue != null) {
			mView?.readIssue(issue)
		}

	}

	override fun refreshIssueData() {
		presenterData.loadIssues()
	}

	override fun refreshSubscriptionData() {
		presenterData.loadSubscriptions()
	}

	// Entry point after presenterData finishes loading. An empty or null issue list leaves the
	// adapter untouched and offers a retry snackbar. Otherwise every section is removed first, so
	// repeated loads do not stack duplicate sections.
	override fun finishedLoadingData() {
		if (presenterData.issues != null && presenterData.issues!!.size > 0) {
			adapter.removeAllSections()
			val showSpace = deviceInfo.customBuildVersion != DeviceInfo.CUSTOM_BUILD_VERSION.NONE
			// The first issue in the list is treated as the latest, which is why the back-issue
			// lists below drop index 0.
			val latestIssue = presenterData.issues!!.first()
			val latestSection = sectionFactory.getLatestIssueSection(this, showSpace, appInfo.isPocketmagsApp, presenterData.subscriptions, presenterData.homeLayout?.buttonColour ?: Color.WHITE, subscriptionPricing, resources, shouldShowPlusBanner(), plusUser)
			latestSection.issue = latestIssue
			adapter.addSection(SECTION_LATEST, latestSection)

			// The featured articles section is shown only when the layout enables it and the
			// latest issue has an ePub. It starts in LOADING, without a footer, and presenterData
			// fills it asynchronously.
			if (presenterData.homeLayout?.ShowFeaturedArticles ?: false && presenterData.issues!![0].hasEPub) {
				val featuredSection = FeaturedArticlesSection(this, presenterData.homeLayout?.buttonColour ?: Color.WHITE)
				featuredSection.state = Section.State.LOADING
				featuredSection.setHasFooter(false)
				presenterData.loadFeaturedArticles(featuredSection)
				adapter.addSection(featuredSection)
			}

			if (presenterData.homeLayout?.SpecialSection ?: false) {
				//HomeScreen has a special section, so specials will be in their own section
				//first filter out all special issues
				val specialIssues = presenterData.issues!!.filter { it.isSpecial }
				if (specialIssues.isNotEmpty()) {
					sectionSpecials = sectionFactory.getBackIssuesSection(this, resources.getString(R.string.titlepage_special_issues), showSpace, presenterData.homeLayout?.buttonColour
							?: Color.WHITE, specialsMaxSize)
					sectionSpecials!!.setIssues(specialIssues)
					// A footer appears only when there are more specials than fit. For example,
					// with spanCount 3, 5 specials show a footer and 3 do not.
					sectionSpecials!!.setHasFooter(specialIssues.size > specialsMaxSize)
					adapter.addSection("specials", sectionSpecials!!)
				}
				// With a specials section, special issues are removed from the back-issues list so
				// they are not listed twice there.
				addBackIssues(presenterData.issues!!.drop(1).filter { !it.isSpecial }, showSpace)
			} else {
				addBackIssues(presenterData.issues!!.drop(1), showSpace)
			}

			if (presenterData.homeLayout?.ShowMoreFromUs ?: false) {
				val moreFromPublisher = MoreFromPublisherSection(this, presenterData.homeLayout?.buttonColour ?: Color.WHITE)
				moreFromPublisher.state = Section.State.LOADING
				loadMoreFromPublisher(moreFromPublisher)
				adapter.addSection(moreFromPublisher)
			}

			// The adapter is handed over only after all sections exist. The welcome-tour check is
			// repeated here because prices may already have arrived before the issues did.
			mView?.setAdapter(adapter)
			mView?.setLoadingVisible(false)

			checkWelcomeTour()
		} else {
			mView?.showSnackBar(R.string.titlepage_error_getting_issues, R.string.retry)
			{
				loadData(false)
			}
		}
	}

	// The negated condition selects the popup path when the isPocketmagsApp flag is off and the
	// number of subscription options is not exactly 1. For example, 3 options on Google open the
	// subscription popup, while a single option, or an app with the flag on, buys
	// longestSubscription directly.
	override fun onSubscriptionClick() {
		if ((appInfo.isPocketmagsApp || (presenterData.subscriptions != null && presenterData.subscriptions!!.listSubsInfoAppData != null && presenterData.subscriptions!!.listSubsInfoAppData!!.size == 1)).not()) {

			// Returns before the analytics event when either the subscriptions or the issues have
			// not loaded.
			if (presenterData.subscriptions == null || presenterData.issues == null)
				return
			if (appInfo.isPocketmagsApp.not() && appInfo.isAmazon) {
				//show drop in subscription page on amazon
				purchasing.startSubscriptionPurchase(presenterData.subscriptions!!.listSubsInfoAppData!![0], magazine!!)
			} else {
				mView?.showSubscriptionPopup(presenterData.subscriptions!!, presenterData.issues!![0]!!)
			}
			// Recorded only on the popup or Amazon path, not on the direct longest-subscription
			// purchase.
			analyticsSuite.viewSubscriptions(magazine!!)
		} else {
			if (presenterData.subscriptions != null && presenterData.subscriptions!!.longestSubscription != null) {
				purchasing.startSubscriptionPurchase(presenterData.subscriptions!!.longestSubscription!!, magazine!!)
			}
		}
	}

	// Passes the host activity to purchasing, which stores it in its activity property.
	fun setActivity(activity: FragmentActivity) {
		purchasing.activity = activity
	}

	// The data object is wired to the magazine, this callback and the view before loadData(), so
	// its results reach this presenter. Push registration runs only when the isPocketmagsApp flag
	// is off.
	override fun start() {
		presenterData.magazine = magazine
		presenterData.callback = this
		presenterData.view = mView

		mView?.setMagazineName(magazine.name)

		purchasing.setListener(mView, this)
		userGuid = getUserGuid()
		loadData(false)
		if (!appInfo.isPocketmagsApp) {
			setupPushNotifications()
		}
	}

	fun onStop() {

	}

	// When swipe is true the full-page loading indicator is not turned on. The flag is also
	// forwarded to getData.
	fun loadData(swipe: Boolean) {
		if (!swipe)
			mView?.setLoadingVisible(true)
		presenterData.getData(swipe)

	}

	// Reloads the page when the account guid has changed since the last snapshot, for example
	// after a login elsewhere.
	override fun onResume() {
		super.onResume()

		//refresh page if user changes
		if (getUserGuid() != userGuid) {
			userGuid = getUserGuid()
			loadData(false)
		}

	}

	/**
	 * Setup push notifications
	 */
	private fun setupPushNotifications() {
		if (appInfo.isAmazon) {
			amazonPushSetup.register()
		} else {
			googlePushSetup.checkRegistration()

		}
	}

	/**
	 * Number of columns on the title page
	 * @return Number of span
	 */
	val spanCount: Int
		get() = resources.getInteger(R.integer.titlepage_span)

	// Caps how many specials the specials section is given as its maximum. With a span of 3, the
	// section is created with 3 as that maximum.
	private val specialsMaxSize: Int
		get() = if (showAllSpecials) Integer.MAX_VALUE else spanCount

	fun isPocketmags(): Boolean {
		return appInfo.isPocketmagsApp
	}

	/**
	 * Span size of the item at the given position
	 *
	 * @param position Position of the item in the adapter
	 * @return The span size
	 */
	fun getSpanSize(position: Int): Int {
		if (position < 0 || position >= adapter.itemCount) {
			return 1
		}
		val viewType = adapter.getSectionItemViewType(position)
		//headers, footers, loading views and the first item fill the whole row
		if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER || viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER || viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_LOADING || position == 0) {
			return spanCount
		}
		val section = adapter.getSectionForPosition(position)
		if (section is MoreFromPublisherSection || section is FeaturedArticlesSection) {
			return resources.getInteger(R.integer.titlepage_featured_spansize)
		}
		return 1
	}

	fun shouldShowLogin(): Boolean {
		return presenterData.shouldShowLogin()
	}

	fun allowSearch() : Boolean {
		return presenterData.allowSearch
	}

	// Always false when the isPocketmagsApp flag is off. A null title map from plusTitles also
	// yields false.
	fun shouldShowPlusBanner(): Boolean {
		if(!appInfo.isPocketmagsApp)
			return false
		return plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)?.containsKey(magazine.titleId) ?: false
	}

	/**
	 * Adds the previous issues section
	 */
	private fun addBackIssues(issues: List<Issue>, showSpace: Boolean) {

		if (issues.isEmpty()) {
			return
		}

		//set up previous issues section
		val previousSection = sectionFactory.getBackIssuesSection(this, resources.getString(R.string.titlepage_previous_issues), showSpace, presenterData.homeLayout?.buttonColour
				?: Color.WHITE, MAX_BACK_ISSUES)
		previousSection.setIssues(issues)
		previousSection.setHasFooter(issues.size > MAX_BACK_ISSUES)

		adapter.addSection("previous-issues", previousSection)
	}

	/**
	 * Get more titles from service
	 *
	 * @param moreFromPublisherSection MoreFromPublisherSection to set titles to
	 */
	private fun loadMoreFromPublisher(moreFromPublisherSection: MoreFromPublisherSection) {
		// Asynchronous call. The section is already in the adapter when the response arrives, so
		// each branch only changes the section and refreshes the adapter.
		appService.getFeaturedMoreFromPublisher(magazine.titleGuid, accountData.userDetails.userGuid).enqueue(object : Callback<GetPublisherTitles.GetPublisherTitlesData?>
		{
			override fun onResponse(call: Call<GetPublisherTitles.GetPublisherTitlesData?>, response: retrofit2.Response<GetPublisherTitles.GetPublisherTitlesData?>) {
				// Only a successful response moves the section to LOADED. An error response leaves
				// it in its loading state, and a failed call hides it.
				if (response.isSuccessful) {
					moreFromPublisherSection.apps = response.body()?.PublisherTitlesInfo
					moreFromPublisherSection.state = Section.State.LOADED
					adapter.notifyDataSetChanged()
				}
			}

			override fun onFailure(call: Call<GetPublisherTitles.GetPublisherTitlesData?>, t: Throwable) {
				moreFromPublisherSection.setVisible(false)
				adapter.notifyDataSetChanged()
			}
		})
	}

	fun shareLatestIssue() {
		// Returns without sharing when the issue list has not loaded.
		val issue = presenterData.issues?.get(0) ?: return
		val intent = share.getShareIntent(issue, null)
		mView?.goToIntent(intent)
	}

	// Returns true when the result was handled. For the welcome tour request, a restore result
	// starts restoring purchases but still ends at return false. Any other request code is matched
	// on its result code alone.
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		when (requestCode) {
			LibraryIssuesFragment.REQUEST_API_LOGIN -> {
				loadData(true)
				return true
			}
			//welcome tour results
			ActivityWelcomeTourBranded.REQUEST_WELCOME_TOUR -> {
				when (resultCode) {
					ActivityWelcomeTourBranded.RESULT_LOGIN -> {
						mView?.showLoginScreen()
						return true
					}
					ActivityWelcomeTourBranded.RESULT_RESTORE -> {
						purchasing.restorePurchases()
					}
					ActivityWelcomeTourBranded.RESULT_SHOW_ISSUE -> {
						// The welcome tour acts on the latest issue, which is the first entry of
						// issues.
						val issue = presenterData.issues?.get(0)
						if (issue != null) {
							mView?.showIssuePopup(issue)
						}
						return true
					}
					ActivityWelcomeTourBranded.RESULT_BUY_ISSUE -> {
						val issue = presenterData.issues?.get(0)
						if (issue != null) {
							purchasing.startIssuePurchase(issue)
							analyticsSuite.welcomeTourEvent("WelcomeIssueComplete", 0)
						}
						return true
					}
					ActivityWelcomeTourBranded.RESULT_SUBSCRIBE -> {
						onSubscriptionClick()
						analyticsSuite.welcomeTourEvent("WelcomeSubscriptionComplete", 0)
						return true
					}
				}
			}
			else -> {
				when (resultCode) {
					6004 -> {
						mView?.showLoginScreen()
						return true
					}
					PopupIssue.RESULT_SUBSCRIBE -> {
						onSubscriptionClick()
						return true
					}
					PopupIssue.RESULT_READ -> {
						// The issue comes back in the "issue" extra. An owned issue opens at the
						// returned page (default 0), and an unowned one reopens its popup.
						val activityResultIssue: Issue? = data?.getParcelableExtra("issue")
						val page = data?.getIntExtra("page", 0) ?: 0
						if (activityResultIssue != null) {
							if (activityResultIssue.isOwned) {
								mView?.readIssue(activityResultIssue, page)
							} else {
								mView?.showIssuePopup(activityResultIssue)
							}
						}
						return true
					}
					PopupIssue.RESULT_BUY -> {
						val buyIssue: Issue? = data?.getParcelableExtra("issue")
						if (buyIssue != null) {
							purchasing.startIssuePurchase(buyIssue)
						}
						return true
					}
					// Gift redemption and login both change what the user owns, so the page
					// reloads with the loading indicator.
					GiftActivationActivity.RESULT_REDEEMED, LoginActivity.RESULT_LOGGED_IN -> {
						loadData(false)
						return true
					}
					3002 -> {
						// The chosen option comes back in the "selectedsub" extra. Nothing happens
						// when it is missing.
						val buySub: SubsInfoAppData? = data?.getParcelableExtra("selectedsub")
						if (buySub != null) {
							purchasing.startSubscriptionPurchase(buySub, magazine)
						}
						return true
					}
					3006 -> {
						mView?.showRestore()
						return true
					}
					else -> {

					}
				}

			}
		}

		return false
	}

	// Called from both price callbacks and from finishedLoadingData(), so whichever of these
	// events comes last can open the tour. It returns early on apps with the isPocketmagsApp flag
	// on and until both price flags are true.
	private fun checkWelcomeTour() {

		if (appInfo.isPocketmagsApp || !issuePricesSet || !subPricesSet)
		//No welcome screen on PM+ or if prices have not been set yet
			return

		// A null issue list makes the owned count null, which is not equal to 0, so the tour is
		// not shown.
		if (shouldShowWelcomeScreen() &&
				//Has not owned any issues
				presenterData.issues?.count { it.isOwned } == 0 &&
				presenterData.subscriptions != null) {

			//Has not seen this before or has not shown in current session
			if (preferences.seenWelcomeTour().not() && hasShownWelcomeTour.not()) {
				hasShownWelcomeTour = true
				mView?.showWelcomeTour(presenterData.issues!!, presenterData.subscriptions!!)
				preferences.setSeenWelcomeTour()
			}

		}
	}

	// All of these must hold: the server enables the welcome screen, at least one issue exists,
	// the latest issue is not free (an unknown value counts as false), at least one subscription
	// option exists, and the user has no valid subscription.
	private fun shouldShowWelcomeScreen(): Boolean {
		return (serverAppInfo.showWelcomeScreen() && (presenterData.issues?.size ?: 0) > 0 && presenterData.issues?.get(0)?.isFree?.not() ?: false &&
				(presenterData.subscriptions?.listSubsInfoAppData?.size ?: 0) > 0 &&
			//User does not have a valid subscription
				presenterData.subscriptions != null && !presenterData.subscriptions!!.hasValidSubscription())
	}

	// Implemented by the title page screen. readIssue defaults to page 0, so callers without a
	// page open the issue at its start.
	interface View : BaseView {

		fun setHomeLayout(homeLayout: HomeLayout)

		fun setMagazineName(name: String?)

		fun setLoadingVisible(visible: Boolean)

		fun reloadOptions()

		fun showSubscriptionPopup(subscriptions: GetSubscriptions.GetSubscriptionsValue, latestIssue: Issue)

		fun readIssue(issue: Issue, page: Int = 0)

		fun gotoAppStore(magazine: Magazine)

		fun showIssuePopup(issue: Issue)

		fun goBack()

		fun showLoginScreen()

		fun setAdapter(adapter: SectionedRecyclerViewAdapter)
		fun showApiLogin()

		fun showRestore()

		fun showArticle(article: FeaturedArticle)

		fun gotoPlus()
		fun showWelcomeTour(issues: ArrayList<Issue>, subs: GetSubscriptions.GetSubscriptionsValue)


	}

	// SECTION_LATEST is the tag used both to add the latest section and to find it again in
	// onSubPricesSet(). MAX_BACK_ISSUES caps the back-issues section and decides when its footer
	// appears.
	companion object {
		const val SECTION_LATEST: String = "section_latest"
		const val MAX_BACK_ISSUES = 12
	}
}
