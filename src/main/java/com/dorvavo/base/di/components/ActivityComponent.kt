/*
 * Defines a Dagger subcomponent that AppComponent.plusActivityComponent creates with one
 * ActivityModule for each screen. It sees every app-wide binding of AppModule, shares AppModule's
 * @Singleton instances, and adds that screen's Activity, LayoutInflater and LibraryUtils, none of
 * which are scoped. Each inject overload fills the @Inject members of the named class.
 * BaseActivity runs its onInject hook before super.onCreate, and BaseFragment runs it in onAttach,
 * so injected fields exist before those screens build their UI.
 */
package com.dorvavo.base.di.components

import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.activities.gdpr.UpdatedTermsActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.fragments.featuredarticle.FeaturedArticleActivity
import com.dorvavo.magclonerbase.ui.fragments.library.titles.LibraryTitlesFragment
import com.dorvavo.magclonerbase.ui.fragments.subscriptions.SubscriptionsActivity
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePageFragment
import com.dorvavo.magclonerreader.ui.search.SearchTitleActivity
import com.dorvavo.magclonerreader.utils.issueread.IssueReaderActivity
import com.dorvavo.pmsearch.ui.search.SearchFragment
import com.dorvavo.pmsearch.ui.search.titlelist.SearchTitleListFragment
import com.dorvavo.pocketmagsplus.ui.advert.PlusAdvertFragment
import com.dorvavo.pocketmagsplus.ui.allmagazines.PlusAllMagazinesFragment
import com.dorvavo.pocketmagsplus.ui.featured.PlusFeaturedFragment
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesFragment
import com.dorvavo.magclonerbase.ui.fragments.library.pocketmags.LibraryBookmarksFragment
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmHome
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmCategory
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmTitleList
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmMySubscriptions
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentClientHomepage
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmMyPocketmags
import com.dorvavo.magclonerbase.ui.activities.gdpr.PublisherMarketingActivity
import com.dorvavo.magclonerbase.ui.activities.gifting.GiftActivationActivity
import com.dorvavo.magclonerbase.ui.activities.morefrompub.MoreFromPublisherActivity
import com.dorvavo.magclonerbase.ui.activities.notifications.NotificationCentreActivity
import com.dorvavo.magclonerbase.ui.preferences.SettingsFragment
import com.dorvavo.pocketmagsplus.ui.advert.PlusAllMagazinesAdvertFragment
import com.dorvavo.pocketmagsplus.ui.library.PlusLibraryFragment
import com.dorvavo.pocketmagsplus.ui.managedownloads.PlusManageDownloadsActivity
import dagger.Subcomponent

/** Injects screens: activities and fragments, with their activity's bindings. */
@Subcomponent(modules = [ActivityModule::class])
interface ActivityComponent {

    fun inject(activity: HomePmBaseActivity)

    fun inject(activity: UpdatedTermsActivity)

    fun inject(activity: FeaturedArticleActivity)

    fun inject(activity: SubscriptionsActivity)

    fun inject(activity: SearchTitleActivity)

    /**
     * Each injection that asks for LibraryUtils gets a new instance holding the Activity that was
     * passed to this component's ActivityModule.
     */
    fun inject(activity: IssueReaderActivity)

    /**
     * Kotlin picks an overload by the argument's compile-time type, so a caller holding a more
     * specific type gets the most specific overload listed here.
     */
    fun inject(fragment: TitlePageFragment)

    fun inject(fragment: LibraryTitlesFragment)

    fun inject(fragment: SearchFragment)

    fun inject(fragment: SearchTitleListFragment)

    fun inject(fragment: PlusTitlePageFragment)

    fun inject(fragment: PlusAllMagazinesFragment)

    fun inject(fragment: PlusAdvertFragment)

    fun inject(fragment: PlusFeaturedFragment)

    /**
     * A fragment's Activity binding is whatever Activity its ActivityModule was built with, not
     * necessarily looked up from the fragment itself.
     */
    fun inject(fragment: LibraryIssuesFragment)

    fun inject(fragment: LibraryBookmarksFragment)

    fun inject(fragment: FragmentPmHome)

    fun inject(fragment: FragmentPmCategory)

    fun inject(fragment: FragmentPmTitleList)

    fun inject(fragment: FragmentPmMySubscriptions)

    fun inject(fragment: FragmentClientHomepage)

    fun inject(fragment: FragmentPmMyPocketmags)

    fun inject(activity: PublisherMarketingActivity)

    fun inject(activity: GiftActivationActivity)

    fun inject(activity: MoreFromPublisherActivity)

    fun inject(activity: NotificationCentreActivity)

    /**
     * Fragments and activities share the one component type, so a fragment's injection sees the
     * same bindings as an activity's.
     */
    fun inject(fragment: SettingsFragment)

    fun inject(fragment: PlusAllMagazinesAdvertFragment)

    fun inject(fragment: PlusLibraryFragment)

    /**
     * If the ActivityModule was built with a null Activity, an injection that needs Activity or
     * LibraryUtils fails inside provideActivity.
     */
    fun inject(activity: PlusManageDownloadsActivity)
}
