/*
 * Binds the latest-issue card on a title page: cover, issue name, a format badge, issue and
 * subscription purchase buttons, and an optional Plus banner. bind fills in the issue details,
 * lets PurchaseButtonsUtil set up both purchase buttons from the issue and subscription data, then
 * attaches handlers that route to the TitlePageSectionCallback. It also tints the buttons with the
 * given colour, which backs the format badge too. The PlusUser state picks the banner's wording.
 */
package com.dorvavo.magclonerbase.viewholders

import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.jfc.component_views.viewholders.BaseViewHolder
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionCallback
import com.dorvavo.magclonerbase.ui.utils.PurchaseButtonsUtil
import com.dorvavo.magclonerbase.views.MagazineTypeIcon
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.pocketmagsplus.user.PlusUser

class TitlePageLatestIssueViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

    /**
     * Setting a listener replaces any earlier one on that view, so a recycled holder does not keep
     * the previous issue's handlers on these three views.
     */
    private fun setButtonListeners(issue: Issue, callback: TitlePageSectionCallback) {
        itemView.findViewById<CardView>(R.id.titlepage_image_cardview).setOnClickListener { callback.onIssueClick(issue) }
        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setOnClickListener { callback.onIssueBuyClick(issue) }
        itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption).setOnClickListener { callback.onSubscriptionClick() }
    }


    /**
     * Only the two purchase buttons are tinted here; the badge gets the same colour through
     * setMagazineType.
     */
    private fun setColour(colour: Int) {
        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).backgroundTintList = ColorStateList.valueOf(colour)
        itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption).backgroundTintList = ColorStateList.valueOf(colour)
    }

    private fun setIssueDetails(
            issue: Issue,
            allowCustom: Boolean,
            colour: Int
    ) {
        itemView.findViewById<TextView>(R.id.titlepage_textview_issue_name).text = issue.name

        loadImage(issue.midCoverUrl, itemView.findViewById<ImageView>(R.id.titlepage_imageview), false)
        // The custom case is tested first, so a custom-only issue shows the tablet badge even when
        // allowCustom is false. A custom issue with allowCustom false but hasEPub true falls
        // through to the ePub badge.
        when {
            (issue.isCustom && allowCustom) || issue.isCustomOnly -> {
                setMagazineType(R.drawable.ic_tablet_android, colour)
            }
            issue.hasEPub -> {
                setMagazineType(R.drawable.ic_epub_icon, colour)
            }
            else -> {
                // Hiding is needed because a reused holder may still show a badge made visible for
                // an earlier issue.
                itemView.findViewById<MagazineTypeIcon>(R.id.titlepage_magazine_type).visibility = View.GONE
            }
        }
    }

    private fun setMagazineType(@DrawableRes drawable: Int, @ColorInt colour: Int) {
        itemView.findViewById<MagazineTypeIcon>(R.id.titlepage_magazine_type).visibility = View.VISIBLE
        itemView.findViewById<MagazineTypeIcon>(R.id.titlepage_magazine_type).setIconDrawable(drawable)
        itemView.findViewById<MagazineTypeIcon>(R.id.titlepage_magazine_type).setBackgroundColor(colour)
    }

    fun bind(
            issue: Issue,
            subscriptions: GetSubscriptions.GetSubscriptionsValue?,
            allowCustom: Boolean,
            @ColorInt colour: Int,
            singleSubscription: Boolean,
            callback: TitlePageSectionCallback,
            subscriptionPricing: SubscriptionPricing,
            resources: Resources,
            showPlus: Boolean,
            plusUser: PlusUser
    ) {

        // Listeners and tint are applied after the PurchaseButtonsUtil calls, so any listener or
        // tint the helper sets on the two buttons is replaced by the ones set below.
        setIssueDetails(issue, allowCustom, colour)
        PurchaseButtonsUtil.setIssueButton(issue, callback, allowCustom, itemView)
        PurchaseButtonsUtil.setSubscriptionButton(
                issue, subscriptions,
                singleSubscription, subscriptionPricing, resources, itemView
        )
        setButtonListeners(issue, callback)
        setColour(colour)


        // When showPlus is false, only the banner's visibility changes; its text and listener are
        // refreshed only when it is shown.
        if (showPlus) {
            itemView.findViewById<LinearLayout>(R.id.titlepage_plus_banner).visibility = View.VISIBLE
            // Active is checked before expired, so a user reporting both gets the active wording.
            // A user who is neither shares the inactive description but gets a different button
            // label.
            if (plusUser.isActive()) {
                itemView.findViewById<TextView>(R.id.latest_issue_plus_text).setText(R.string.plus_titlepage_banner_description_active)
                itemView.findViewById<Button>(R.id.latest_issue_plus_button).setText(R.string.plus_titlepage_banner_button_active)

            } else if (plusUser.isExpired()) {
                itemView.findViewById<TextView>(R.id.latest_issue_plus_text).setText(R.string.plus_titlepage_banner_description_inactive)
                itemView.findViewById<Button>(R.id.latest_issue_plus_button).setText(R.string.plus_learn_more)
            } else {
                itemView.findViewById<TextView>(R.id.latest_issue_plus_text).setText(R.string.plus_titlepage_banner_description_inactive)
                itemView.findViewById<Button>(R.id.latest_issue_plus_button).setText(R.string.plus_titlepage_banner_button_inactive)
            }
            itemView.findViewById<LinearLayout>(R.id.titlepage_plus_banner).setOnClickListener { callback.onPlusClick() }
        } else {
            itemView.findViewById<LinearLayout>(R.id.titlepage_plus_banner).visibility = View.GONE
        }


    }

}
