/*
 * Lists the latest issue's featured article titles on the title page, capped at MAX_ITEMS (4)
 * until the footer button is pressed. The footer button is tinted with colour; pressing it lifts
 * the cap, removes the footer and asks the callback to redraw. A loading layout is declared, so
 * the owner can show a loading state before articles arrive. Taps on a title go to
 * callback.onArticleClick.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.model.FeaturedArticle
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** Teasers of the latest issue's featured articles; a tap opens the article. */
class FeaturedArticlesSection(private val callback: TitlePageSectionCallback, private val colour: Int) : Section(SectionParameters.builder()
        .itemResourceId(R.layout.titlepage_featured_article)
        .headerResourceId(R.layout.view_section_header)
        .footerResourceId(R.layout.titlepage_section_footer)
        .loadingResourceId(R.layout.titlepage_section_loading)
        .build()) {

    /**
     * Public and replaced by the owner, who then redraws.
     */
    var articles: List<FeaturedArticle> = emptyList()
    private var maxItems = MAX_ITEMS

    /**
     * Lets callers tell whether the section has been expanded: Int.MAX_VALUE after the footer
     * press, 4 before it.
     */
    fun getMaxItems(): Int = maxItems

    /**
     * For example, 6 articles show 4 until expanded, then all 6.
     */
    override fun getContentItemsTotal(): Int = minOf(articles.size, maxItems)

    /**
     * A plain holder is enough, since the title view is looked up on each bind.
     */
    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view) {}

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val article = articles[position]
        holder.itemView.findViewById<TextView>(R.id.titlepage_featured_article_title).text = article.title
        holder.itemView.setOnClickListener { callback.onArticleClick(article) }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.section_header_title).setText(R.string.library_featured_articles)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
        val button = holder.itemView.findViewById<Button>(R.id.titlepage_section_footer_button)
        // Only the button takes the accent colour; the header uses a fixed string.
        button.backgroundTintList = ColorStateList.valueOf(colour)
        button.setOnClickListener {
            // The order matches BackIssuesSection: cap lifted, footer removed, then redraw.
            maxItems = Int.MAX_VALUE
            setHasFooter(false)
            callback.notifyChange()
        }
    }

    companion object {
        private const val MAX_ITEMS = 4
    }
}
