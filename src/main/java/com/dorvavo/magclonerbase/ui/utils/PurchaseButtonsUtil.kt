/*
 * Fills the purchase area of a title-page item view from issue and subscription data, keeping no
 * state of its own. Each call finds views by id in the given itemView and overwrites their text or
 * visibility. setIssueButton labels the issue button and title line, asking the callback for
 * download progress. setSubscriptionButton hides, labels or fills the subscription block using the
 * pricing helper. Both methods write the issue title text, so the active-subscription message
 * stays only if setSubscriptionButton runs after setIssueButton.
 */
package com.dorvavo.magclonerbase.ui.utils

import android.content.res.Resources
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.TitlePageSectionCallback
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData

class PurchaseButtonsUtil{
    companion object{
        /**
         * The branches are tried in order: owned, then free, then subscription-only, then paid. An
         * issue that is both owned and free takes the owned path, and a price is shown only when
         * none of the earlier cases match.
         */
        fun setIssueButton(issue: Issue, callback: TitlePageSectionCallback, allowCustom:Boolean, itemView:View) {
            if (issue.isOwned) {
                //Owned
                itemView.findViewById<TextView>(R.id.titlepage_textview_issue_title).text = " "
                // The infix or evaluates both sides. It picks the custom path for a custom-only
                // issue, or for a custom issue when allowCustom is true. A custom issue with
                // allowCustom false takes the standard path.
                if (issue.isCustomOnly or (issue.isCustom && allowCustom)) {
                    //Custom
                    if (callback.getIssueDownloadProgress(issue, true) > 10)
                        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setText(R.string.read)
                    else
                        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setText(R.string.download)
                } else {
                    if (callback.getIssueDownloadProgress(issue, false) > 0)
                        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setText(R.string.read)
                    else
                        itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setText(R.string.download)
                }
            } else if (issue.isFree) {
                //Free
                itemView.findViewById<TextView>(R.id.titlepage_textview_issue_title).setText(R.string.titlepage_free_issue_title)
                itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).setText(R.string.download)
            } else if (callback.isSubscriptionOnly()) {
                //Subscription-Only
                itemView.findViewById<TextView>(R.id.titlepage_textview_issue_title).text = " "
                itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue)
                    .setText(R.string.store_get_this_issue)
            } else {
                //Paid
                itemView.findViewById<TextView>(R.id.titlepage_textview_issue_title)
                    .setText(R.string.titlepage_buy_this_issue)
                // While humanPrice is still null, the button shows the loading string instead of a
                // price.
                if (issue.humanPrice == null)
                    itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue)
                        .setText(R.string.titlepage_price_loading)
                else
                    itemView.findViewById<MaterialButton>(R.id.titlepage_button_issue).text =
                        issue.humanPrice
            }
        }

        /**
         * Ends in one of four states: block hidden for a missing or empty list; block hidden with
         * the active-subscription title; a loading label; or a priced button and subtitle.
         */
        fun setSubscriptionButton(issue: Issue, subscriptions: GetSubscriptions.GetSubscriptionsValue?, singleSubscription: Boolean, subscriptionPricing: SubscriptionPricing, resources: Resources, itemView:View){

            // The short-circuit || checks null before size, so the later elementAt(0) and size
            // reads only run on a non-empty list.
            if ((subscriptions == null) ||
                subscriptions.listSubsInfoAppData==null ||
                (subscriptions.listSubsInfoAppData.size==0))
                itemView.findViewById<LinearLayout>(R.id.titlepage_linear_layout_subscription).visibility = View.GONE
            else if (subscriptions.hasValidSubscription()) {
                //Has subscription
                itemView.findViewById<LinearLayout>(R.id.titlepage_linear_layout_subscription).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.titlepage_textview_issue_title).setText(R.string.titlepage_active_subscription)
            } else {
                // Only the first entry's price decides whether prices count as loaded.
                if (subscriptions.listSubsInfoAppData.elementAt(0).humanPrice == null) {
                    //Price not loaded yet
                    itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption)
                        .setText(R.string.titlepage_price_loading)
                    itemView.findViewById<TextView>(R.id.titlepage_textview_subscription_subtitle).text =
                        " "
                } else {
                    // Single mode shows the longest subscription; otherwise the pricing helper
                    // picks the best one for this issue.
                    val subInfo: SubsInfoAppData? = if (singleSubscription)
                        subscriptions.longestSubscription
                    else
                        subscriptions.getBestSubscription(subscriptionPricing, issue)

                    // A null choice leaves the button and subtitle as they were.
                    if (subInfo != null) {
                        val pricePerIssue =
                            subscriptionPricing.getPricePerIssueHuman(subInfo, issue, subscriptions.frequency)
                        // With one option shown, the button carries the per-issue price and the
                        // subtitle the issue count and total price. With several, the button leads
                        // to offers and the subtitle shows the saving.
                        if (singleSubscription || subscriptions.listSubsInfoAppData.size == 1) {
                            // A null or empty per-issue price falls back to the plain Subscribe
                            // label.
                            if (pricePerIssue.isNullOrEmpty()) {
                                itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption)
                                    .setText(R.string.subscribe)
                            } else {
                                itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption).text =
                                    resources.getString(
                                        R.string.subscriptions_price_per_issue_button,
                                        pricePerIssue
                                    )
                            }
                            itemView.findViewById<TextView>(R.id.titlepage_textview_subscription_subtitle).text =
                                resources.getString(
                                    R.string.subscriptions_longest_sub_total,
                                    subInfo.getNumberOfIssues(subscriptions.frequency),
                                    subInfo.humanPrice
                                )
                        } else {
                            val saving = subscriptionPricing.getSavingPercent(
                                subInfo,
                                issue,
                                subscriptions.frequency
                            )
                            // The free-trial label takes the place of the view-offers label.
                            if (subInfo.hasFreeTrial())
                                itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption)
                                    .setText(R.string.subscriptions_free_trial)
                            else
                                itemView.findViewById<MaterialButton>(R.id.titlepage_button_subscriptiption)
                                    .setText(R.string.subscriptions_view_offers)

                            // Only a saving above 5 is shown: 6 gives the save-up-to text, while 5
                            // blanks the subtitle.
                            if (saving > 5) {
                                itemView.findViewById<TextView>(R.id.titlepage_textview_subscription_subtitle).text =
                                    resources.getString(R.string.titlepage_sub_save_up_to, saving)
                            } else {
                                itemView.findViewById<TextView>(R.id.titlepage_textview_subscription_subtitle).text =
                                    " "
                            }
                        }
                    }
                }
            }

        }
    }
}
