package com.dorvavo.pocketmagsplus.ui.base

import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.pocketmagsplus.ui.sections.HorizontalTitlesSection
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import javax.inject.Inject

/** Grid spans shared by the Plus list screens: headers, footers and title rows fill the width, covers take one span. */
abstract class BasePlusRecyclerPresenter<V : BaseRecyclerView> : BasePresenter<V>() {

    @Inject lateinit var adapter: SectionedRecyclerViewAdapter

    open fun getSpanCount(): Int = SPAN_COUNT

    open fun getSpanSize(position: Int): Int {
        val type = adapter.getSectionItemViewType(position)
        return if (type == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER || type == SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER || adapter.getSectionForPosition(position) is HorizontalTitlesSection) getSpanCount() else 1
    }

    companion object {
        const val SPAN_COUNT = 3
    }
}
