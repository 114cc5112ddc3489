/*
 * Describes the one section of the subscriptions list: a header, one row per offer in
 * subs.listSubsInfoAppData, and a footer, each inflated from its own layout by the sectioned
 * adapter library. Rows are bound from string resources. Free-trial wording is used when the
 * offer's SKU details carry a non-empty free trial period, and month-based wording otherwise. Both
 * wordings include the saving percentage from SubscriptionPricing. Taps on a row and on the
 * footer's login button go to SubscriptionsCallback.
 */
package com.dorvavo.magclonerbase.ui.fragments.subscriptions

import android.content.res.Resources
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.purchasing.freeTrialPeriod
import com.dorvavo.magclonerbase.purchasing.getPeriodName
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerbase.ui.fragments.subscriptions.views.SubscriptionFooterViewHolder
import com.dorvavo.magclonerbase.ui.fragments.subscriptions.views.SubscriptionViewHolder
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class SubscriptionsSection(
    val callback: SubscriptionsCallback,
    val subs: GetSubscriptions.GetSubscriptionsValue?,
    val issue: Issue?,
    val buttonColour: Int,
    val pricing: SubscriptionPricing,
    val appName: String,
    val isLoggedIn: Boolean

): Section(SectionParameters.builder()
    .itemResourceId(R.layout.view_subs_item)
    .headerResourceId(R.layout.view_subs_header)
    .footerResourceId(R.layout.view_subs_footer)
    .build()) {

    /**
     * A null subs or a null offer list yields zero offer rows.
     */
    override fun getContentItemsTotal(): Int {
        return subs?.listSubsInfoAppData?.size ?: 0
    }

    override fun getFooterViewHolder(view: View?): RecyclerView.ViewHolder {
        return SubscriptionFooterViewHolder(view!!)
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return SubscriptionViewHolder(view!!)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as? SubscriptionFooterViewHolder)?.let{
            // When subs is null, the footer text is formatted with a frequency of 0.
            val text = it.itemView.resources.getString(R.string.subscriptions_footer_information, appName, subs?.frequency ?: 0)
            it.bind(text)
        }

        // isLoggedIn is fixed at construction, so the footer keeps the same login state until a
        // new section is built.
        if(isLoggedIn){
            //Hide the login button
            (holder as? SubscriptionFooterViewHolder)?.itemView?.findViewById<LinearLayout>(R.id.subscriptions_footer_login)?.visibility = View.GONE
        } else {
            //Report login button presses to the callback
            (holder as? SubscriptionFooterViewHolder)?.itemView?.findViewById<MaterialButton>(R.id.subscriptions_footer_login_button)?.setOnClickListener{
                callback.pressLogin()
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, index: Int) {

        val itemViewHolder = holder as? SubscriptionViewHolder

        // index counts offers within this section only, so it lines up directly with
        // listSubsInfoAppData.
        val sub = subs?.listSubsInfoAppData?.get(index)

        sub?.let{

            val resources: Resources = holder!!.itemView.resources
            val header: String
            val buttonText: String
            val footer: String

            //does it have a free trial?
            if(!(it.skuDetails?.freeTrialPeriod.isNullOrEmpty())){
                //Has a free trial
                header = resources.getString(R.string.subscriptions_free_trial_header, it.skuDetails!!.freeTrialPeriod(resources))
                buttonText = resources.getString(R.string.subs_item_free_trial)
                // subs!! cannot fail here, because sub was read from subs and is non-null inside
                // this block.
                footer = resources.getString(R.string.subs_item_free_trial_footer, it.humanPrice, it.skuDetails!!.getPeriodName(resources), pricing.getSavingPercent(it, issue, subs!!.frequency))

            } else {
                //No free trial
                val months = resources.getQuantityString(R.plurals.subscription_months, it.numberOfMonths, it.numberOfMonths)

                header = resources.getString(R.string.subscription_title, months, it.humanPrice)

                buttonText = resources.getString(R.string.subs_item_subscribe_now)

                footer = resources.getString(R.string.subscription_footer, pricing.getSavingPercent(it, issue, subs!!.frequency))
            }

            itemViewHolder?.bind(header, buttonText, footer, buttonColour)
            // The listener captures this row's offer, so a tap sends exactly the bound
            // SubsInfoAppData to the callback. A holder that is not a SubscriptionViewHolder gets
            // no text and no listener.
            itemViewHolder?.itemView?.setOnClickListener { _ ->
                callback.onPressSubscription(it)
            }
        }
    }
}
