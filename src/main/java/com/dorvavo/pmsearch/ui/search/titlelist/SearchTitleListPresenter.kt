/*
 * Prepares search results for the title list. The presenter keeps the full magazine list, can
 * filter it down to titles found in the plus catalogue, and gives the result to the adapter, which
 * reports clicks back here. start loads the catalogue only for an active plus user, sets whether
 * the filter is visible, and builds the list. Each switch toggle builds the list again.
 */
package com.dorvavo.pmsearch.ui.search.titlelist

import android.content.res.Resources

import com.dorvavo.bakingheaven.R
import com.dorvavo.base.firebase.RemoteConfigImpl
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.magclonerbase.pm.interfaces.OnFeatureItemClick
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser

import io.swagger.client.models.TitleAppData

import java.util.ArrayList

import javax.inject.Inject

class SearchTitleListPresenter @Inject constructor()
    : BasePresenter<SearchTitleListPresenter.View>(), SearchTitleListAdapter.TitleClickListener {

    @Inject lateinit var resources: Resources
    @Inject lateinit var adapter: SearchTitleListAdapter
    @Inject lateinit var plusUser: PlusUser
    @Inject lateinit var plusTitles: PlusTitles
    @Inject lateinit var remoteConfig: RemoteConfigImpl

    var magazines: ArrayList<Magazine>? = null
    /**
     * Keyed by title id. It stays null when the plus user is not active at start.
     */
    private var plusMagazines: Map<Int, TitleAppData>? = null

    /**
     * Uses integer division, so resource values of 6 and 4 give 1 column. A titles span of zero
     * would throw.
     */
    fun getSpanCount() = resources.getInteger(R.integer.search_categories_span) / resources.getInteger(R.integer.search_titles_span)

    fun onPlusToggled(){
        loadMagazines()
    }

    private fun loadMagazines() {
        magazines?.let { magazines ->

            if(getMView()?.isPlusOnly() == true) {
                val newList = magazines.filter {
                    // When plusMagazines is null, no title passes the filter, so the filtered list
                    // is empty.
                    plusMagazines?.containsKey(it.titleId) ?: false
                }
                adapter.setMagazines(ArrayList(newList))
            }else{
                adapter.setMagazines(magazines)
            }

            adapter.setPlusMagazines(plusMagazines)

            // The adapter is set again on every reload, and the full data-changed notice follows.
            getMView()?.setAdapter(adapter)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onTitleClick(title: Magazine) {
        // A title goes to the plus reader only while the user is active and the title is in the
        // catalogue. Every other title opens as a normal magazine click tagged "search".
        if (plusUser.isActive() && plusMagazines?.containsKey(title.titleId) == true) {
            // If the view is gone, the call returns instead of falling through to the normal
            // click.
            getMView()?.onPlusTitleClick(title) ?: return
        }else {
            getMView()?.onMagazineClick(title, null, true, "search")
        }
    }

    override fun start() {
        adapter.setOnClickListener(this)
        if(plusUser.isActive()){
            plusMagazines = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)
            getMView()?.setPlusFilterVisible(true)

        }else{
            getMView()?.setPlusFilterVisible(false)
        }
        loadMagazines()
    }

    interface View : BaseRecyclerView, OnFeatureItemClick {

        fun onPlusTitleClick(magazine: Magazine)
        fun isPlusOnly(): Boolean
        fun setPlusFilterVisible(visible: Boolean)
    }
}
