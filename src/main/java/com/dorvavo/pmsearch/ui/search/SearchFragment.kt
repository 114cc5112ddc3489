/*
 * This fragment is a search screen whose toolbar search view sends every text change to the
 * injected SearchPresenter. The presenter calls back through SearchPresenter.View to install the
 * results adapter, to set or show the plus-only switch, to open a full title list, or to open a
 * plus title. The presenter is lateinit, so onInject must fill it before onViewCreated or
 * onCreateOptionsMenu use it. In onViewCreated the fragment attaches itself to the presenter and
 * then starts it. The presenter reads the switch through isPlusOnly, and any change to the switch
 * calls onPlusToggled.
 */
package com.dorvavo.pmsearch.ui.search

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmBase
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pmsearch.ui.search.titlelist.SearchTitleListFragment
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.util.ArrayList
import javax.inject.Inject

class SearchFragment : FragmentPmBase(), SearchPresenter.View{

    @Inject lateinit var presenter : SearchPresenter

    /**
     * Holds the last non-null text from the search view. It starts empty, and a null query does
     * not clear it.
     */
    var currentSearchQuery : String = ""

    override val searchText: String get() {
        return currentSearchQuery
    }

    override fun isPlusOnly() : Boolean{
        // Returns false when there is no view or no switch, so a detached fragment reports no plus
        // filter.
        return view?.findViewById<Switch>(R.id.pmsearch_plus_switch)?.isChecked ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(com.dorvavo.bakingheaven.R.menu.pmsearch, menu)
        // An activity must be attached, because a null result here fails the non-null cast.
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // The inflated menu must contain the search item with a SearchView action view, or the
        // cast throws.
        val searchView = menu.findItem(com.dorvavo.bakingheaven.R.id.search)?.actionView as SearchView

        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        // This call and the isIconified line together keep the field expanded, so the user can
        // type at once.
        searchView.setIconifiedByDefault(false)
        searchView.queryHint = getString(com.dorvavo.bakingheaven.R.string.search)
        searchView.isIconified = false
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Submitting is consumed and does nothing, because searching already happens on every
            // change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                // A null query leaves currentSearchQuery as it was but is still passed to
                // presenter.search. Clearing the text to "" does trigger a new search.
                if (query != null) {
                    currentSearchQuery = query
                }
                presenter.search(query)
                return true
            }

        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root =  inflater.inflate(com.dorvavo.bakingheaven.R.layout.pmsearch_main_fragment, container, false)
        // Without this call, onCreateOptionsMenu is never invoked and the search view never
        // appears.
        setHasOptionsMenu(true)
        return root
    }

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    /**
     * Does nothing when the activity does not implement PmPlusCallback.
     */
    override fun onPlusTitleClick(magazine: Magazine) {
        (activity as? PmPlusCallback)?.loadPmPlusTitle(magazine, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.supportActionBar?.title = ""
        (activity as? BaseActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        (activity as? BaseActivity)?.supportActionBar?.setDisplayShowHomeEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any real change in the check state calls onPlusToggled, including a change made by
        // setPlusFilterOn.
        view.findViewById<Switch>(R.id.pmsearch_plus_switch).setOnCheckedChangeListener { _, _ ->
            presenter.onPlusToggled()
        }
        // The view is attached before start, so the presenter can call back during start.
        presenter.attachView(this)
        presenter.start()
    }

    override fun onViewMore(magazines: ArrayList<Magazine>) {
        (activity as? HomePmBaseActivity)?.replaceFragment(true, SearchTitleListFragment.instantiate(magazines, presenter.query!!), "search_"+presenter.query!!)
    }

    override fun setAdapter(adapter: SectionedRecyclerViewAdapter) {

        // Each position's width comes from presenter.getSpanSize. With a span count of 3, a
        // position that returns 3 fills a whole row.
        val lm = GridLayoutManager(context, presenter.getSpanCount())
        lm.initialPrefetchItemCount = 4
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return presenter.getSpanSize(position)
            }
        }
        // If the view is gone, these three steps do nothing.
        view?.findViewById<RecyclerView>(R.id.pmsearch_main_recycler_view)?.layoutManager = lm

        view?.findViewById<RecyclerView>(R.id.pmsearch_main_recycler_view)?.addItemDecoration(ItemOffsetDecoration(8))
        view?.findViewById<RecyclerView>(R.id.pmsearch_main_recycler_view)?.adapter = adapter


    }

    override fun setPlusFilterOn(on: Boolean) {
        // Changing the check state here fires the listener set in onViewCreated.
        view?.findViewById<Switch>(R.id.pmsearch_plus_switch)?.isChecked = on
    }

    override fun setPlusFilterVisible(visible: Boolean) {
        // GONE removes the filter row from the layout instead of leaving a blank space.
        view?.findViewById<LinearLayout>(R.id.pmsearch_filter_view)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
