/*
 * Shows exactly one latest-issue card on the title page. The section reports a single content item
 * and passes every bind to TitlePageLatestIssueViewHolder, together with all the constructor
 * settings. The caller must assign issue before the section is first bound, because binding reads
 * that lateinit field directly.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.viewholders.TitlePageLatestIssueViewHolder
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.pocketmagsplus.user.PlusUser
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** The title page's single latest-issue card with its purchase buttons. */
class LatestIssueSection(
        private val callback: TitlePageSectionCallback,
        private val showSpace: Boolean,
        private val isPocketmags: Boolean,
        private val subscriptions: GetSubscriptions.GetSubscriptionsValue?,
        private val colour: Int,
        private val subscriptionPricing: SubscriptionPricing,
        private val resources: Resources,
        private val showPlusBanner: Boolean,
        private val plusUser: PlusUser
) : Section(SectionParameters.builder().itemResourceId(R.layout.titlepage_latest_issue).build()) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Assigning
     * another issue and rebinding shows that issue with the same settings.
     */
    lateinit var issue: Issue

    /**
     * The count is fixed at one whatever the data, so this section has no empty or loading state.
     */
    override fun getContentItemsTotal(): Int = 1

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = TitlePageLatestIssueViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TitlePageLatestIssueViewHolder).bind(issue, subscriptions, showSpace, colour, isPocketmags, callback,
                subscriptionPricing, resources, showPlusBanner, plusUser)
    }
}
