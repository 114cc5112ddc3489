/*
 * Loads the user's magazine titles from the issue-title service and turns them into one section of
 * a sectioned list, and also handles selection, archiving and per-title owned-issue counts.
 * getData fetches the titles, stores them with setItems and passes them to createSections.
 * createSections filters out hidden titles unless preferences say to show them, sets the section
 * state and replaces the adapter's sections. loadIssues fetches one title's issues, stores its
 * owned count in issueCount by titleId and refreshes that title's row, and getIssueCount reads
 * from this store. refreshFilter and setFilteredItems rebuild the section from the stored items.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.titles

import android.content.DialogInterface
import android.util.SparseIntArray
import android.widget.Toast
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBasePresenter
import com.dorvavo.magclonerbase.ui.fragments.library.sections.MagazinesSection
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibraryTitlesPresenter
    @Inject constructor() : LibraryBasePresenter<LibraryTitlesPresenter.View, Magazine>() {

    /*
    * Interface
    * */
    interface View : LibraryBasePresenter.View {

    }

    /*
    * Variables
    * */
    internal val SECTION_TAG = "magazines"

    // Owned-issue counts keyed by titleId and filled in by loadIssues; a title that has not been
    // loaded reads back as 0.
    var issueCount = SparseIntArray()

    /*
    * Methods
    * */
    private fun createSections(magazines: List<Magazine>?) {

        var modifiedMagazines = magazines
        //Filter hidden items if applicable
        if(!preferences.showHiddenItems()){
            modifiedMagazines = magazines?.filter { !hiddenItems.isMagazineHidden(it) }
        }

        val magazinesSection: MagazinesSection = sectionFactory.getMagazinesSection(this, mView, hiddenItems, accountData.isUserAnon.not(), false)

        // A null list, which comes from a failed request, gives FAILED; an empty list after
        // filtering, for example when every title is hidden, gives EMPTY; anything else is shown
        // as LOADED.
        modifiedMagazines?.let {
            if (it.isNotEmpty()) {
                magazinesSection.setMagazines(it)
                magazinesSection.state = Section.State.LOADED
            } else {
                magazinesSection.state = Section.State.EMPTY
            }
        } ?: run {
            magazinesSection.state = Section.State.FAILED
        }

        // Removing all sections first keeps exactly one section under SECTION_TAG, which
        // loadIssues looks up by that tag.
        adapter.removeAllSections()
        adapter.addSection(SECTION_TAG, magazinesSection)
        mView?.setAdapter(adapter)
        mView?.setLoadingVisible(false)
    }

    private fun startDelete(selectedItems: List<Magazine>) {
        for (magazine in selectedItems) {
            fileTools.deleteMagazine(magazine)
        }
        clearSelection()
        mView?.showToast(R.string.library_all_issues_archived, Toast.LENGTH_SHORT)
    }

    /*
     * Overriding methods
     * */
    override fun deleteSelected() {

        // Only the positive button archives; any other button just closes the dialog.
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // selectedItems is read when the button is clicked, not when the dialog is built.
                startDelete(selectedItems)
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
        }

        mView?.showDialog(R.string.dialog_archive, R.string.dialog_archive_all_issues_message, R.string.ok, R.string.cancel, onClickListener)
    }

    /**
     * Get data from API
     * */
    override fun getData() {

        val userGuid = accountData.getUserDetails().userGuid


        // Throws if the signed-in user has no GUID.
        issueTitleService.getAllUserTitles(userGuid!!)
                .enqueue(object : Callback<ArrayList<Magazine>> {
                    override fun onFailure(call: Call<ArrayList<Magazine>>, t: Throwable) {
                        //Show error
                        createSections(null)
                    }

                    override fun onResponse(call: Call<ArrayList<Magazine>>, response: Response<ArrayList<Magazine>>) {
                        val body = response.body()
                        // A non-successful response or an empty body is shown the same way as a
                        // network failure, and the stored items are left unchanged.
                        if (response.isSuccessful && body != null) {
                            setItems(body)
                            createSections(body)
                        } else {
                            createSections(null)
                        }
                    }
                })
    }

    fun loadIssues(magazine: Magazine) {
        val userGuid = accountData.getUserDetails().userGuid
        val storeId = appInfo.getStoreId()
        val titleGuid = magazine.titleGuid


        issueTitleService.getIssues(userGuid, storeId, titleGuid).enqueue(object : Callback<GetIssues.GetIssuesValue> {
            override fun onFailure(call: Call<GetIssues.GetIssuesValue>, t: Throwable) {
            }

            override fun onResponse(call: Call<GetIssues.GetIssuesValue>, response: Response<GetIssues.GetIssuesValue>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {

                        val issuesArray = it.getIssuesArray(magazine)

                        // For example, three issues with two of them owned stores 2; a null array
                        // stores 0, which getIssueCount returns as null.
                        var ownedCount = issuesArray?.filter { it.isOwned }?.size ?: 0

                        issueCount.put(magazine.titleId, ownedCount)


                        // Stays 0 when no items are stored, so in that case the first row is
                        // refreshed.
                        var indexOf: Int = 0
                        items?.run {
                            // Positions come from the section's list, which leaves out hidden titles, matched by titleId.
                            indexOf = (adapter.getSection(SECTION_TAG) as MagazinesSection).magazines.indexOfFirst { it.titleId == magazine.titleId }
                        }

                        adapter.notifyItemChangedInSection(SECTION_TAG, indexOf)
                    }


                }
            }
        })

    }



    /*
    * Overriding methods
    * */
    override fun refreshFilter() {
        createSections(items)
    }

    override fun setFilteredItems(showHidden: Boolean) {
        super.setFilteredItems(showHidden)
        createSections(items)
    }

    override fun getIssueCount(magazine: Magazine): Int? {
        val value = issueCount.get(magazine.titleId, 0)
        // A count of zero, meaning no owned issues or no count loaded yet, is returned as null.
        return if (value > 0) value else null
    }

    override fun notifyItemChanged(item: Magazine) {
        updateItemStatus(item.titleId)
    }

    override fun onClickItem(item: Magazine) {
        // In selection mode a tap toggles the title's selection instead of opening it.
        if (isSelecting){
            toggleItemSelection(item)
        } else {
            mView?.onMagazineClick(item)
        }
    }

    //Menu click
    override fun onMenuClick(item: Magazine, view: android.view.View){

        libraryUtils.getPopupMenu(item, view, this)?.show()

    }

    override fun shouldShowStoreMenu(): Boolean {
        // The store menu is never shown for titles.
        return false
    }


}
