/*
 * Creates the title page's latest-issue and back-issue sections behind an interface, so callers
 * depend only on TitlePageSectionFactory. The implementation passes every argument unchanged to
 * the section's constructor. It adds no logic or caching, so each call returns a new section.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.content.res.Resources
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.pocketmagsplus.user.PlusUser

/** Builds the title page's latest-issue and back-issue sections. */
interface TitlePageSectionFactory {
    fun getLatestIssueSection(callback: TitlePageSectionCallback, showSpace: Boolean, isPocketmags: Boolean,
                              subscriptions: GetSubscriptions.GetSubscriptionsValue?, colour: Int,
                              subscriptionPricing: SubscriptionPricing, resources: Resources,
                              showPlusBanner: Boolean, plusUser: PlusUser): LatestIssueSection

    /**
     * maxItems goes to BackIssuesSection unchanged, and this factory does not check its value.
     */
    fun getBackIssuesSection(callback: TitlePageSectionCallback, title: String, showSpace: Boolean, colour: Int, maxItems: Int): BackIssuesSection
}

class TitlePageSectionFactoryImpl : TitlePageSectionFactory {
    /**
     * Each call builds a new LatestIssueSection whose issue field is still unset, so the caller
     * must assign it before the adapter binds the section.
     */
    override fun getLatestIssueSection(callback: TitlePageSectionCallback, showSpace: Boolean, isPocketmags: Boolean,
                                       subscriptions: GetSubscriptions.GetSubscriptionsValue?, colour: Int,
                                       subscriptionPricing: SubscriptionPricing, resources: Resources,
                                       showPlusBanner: Boolean, plusUser: PlusUser) =
            LatestIssueSection(callback, showSpace, isPocketmags, subscriptions, colour, subscriptionPricing, resources, showPlusBanner, plusUser)

    override fun getBackIssuesSection(callback: TitlePageSectionCallback, title: String, showSpace: Boolean, colour: Int, maxItems: Int) =
            BackIssuesSection(callback, title, showSpace, colour, maxItems)
}
