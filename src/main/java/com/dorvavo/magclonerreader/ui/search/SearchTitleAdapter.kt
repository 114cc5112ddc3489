/*
 * Shows search results as cards, binding each SearchIssue's issue synopsis, name and
 * low-resolution cover into an inflated search_item_card view. The result list and the click
 * callback are set from outside through searchIssues and issueClick, and a null list counts as
 * empty. Tapping a card passes its SearchIssue to issueClick.
 */
package com.dorvavo.magclonerreader.ui.search

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.utils.StringUtils
import com.dorvavo.magclonerreader.datamodel.v5.SearchIssue

import javax.inject.Inject

class SearchTitleAdapter @Inject constructor() : RecyclerView.Adapter<SearchTitleAdapter.SearchTitleViewHolder>() {

    @Inject
    lateinit var resources: Resources

    @Inject
    lateinit var stringUtils: StringUtils

    /**
     * Null means there are no results, so getItemCount reports 0 and nothing is bound. Whoever
     * replaces this list must call notifyDataSetChanged afterwards.
     */
    var searchIssues: ArrayList<SearchIssue>? = null
    var issueClick: OnIssueClick? = null

    override fun getItemCount(): Int {
        return searchIssues?.size ?: 0
    }

    override fun onBindViewHolder(holder: SearchTitleViewHolder, position: Int) {
        searchIssues?.get(position)?.let {
            holder.bindSearchPage(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTitleViewHolder {
        return SearchTitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_item_card, parent, false))
    }

    inner class SearchTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Reads searchIssue.issue, so that field must be set before binding. The presenter sets it
         * by matching ids.
         */
        fun bindSearchPage(searchIssue: SearchIssue) {
            itemView.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.search_item_description).text = searchIssue.issue.issueSynopsis
            itemView.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.search_item_title).text = searchIssue.issue.name
            // Covers are served as .bin; request the .jpg variant instead
            Glide.with(itemView.findViewById<ImageView>(com.dorvavo.magclonerbase.R.id.search_item_image))
                    .load(searchIssue.issue.lowCoverUrl.replace(".bin", ".jpg"))
                    .into(itemView.findViewById<ImageView>(com.dorvavo.magclonerbase.R.id.search_item_image))
            // The listener is reset on every bind, so a recycled view reports the issue it
            // currently shows. If issueClick is null, a tap does nothing.
            itemView.setOnClickListener { issueClick?.issueClicked(searchIssue) }
        }

    }

    interface OnIssueClick {
        fun issueClicked(searchIssue: SearchIssue)
    }

}
