/*
 * Loads issues for a library screen in one of three modes: the owned issues of one magazine, the
 * user's latest issues, or issues stored on the device. It then turns them into sections of a
 * sectioned recycler adapter. Each load path stores its result in items and calls createSections.
 * That method filters hidden issues, groups issues by sub-category and marks sections LOADED,
 * EMPTY or FAILED before passing the adapter to the view. Home-layout and print-subscription
 * responses can arrive later and rebuild the sections from items with the new colour or flag. type
 * must be set before getData, start or any rebuild, because each of them reads it.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.issues

import android.content.DialogInterface
import android.widget.Toast
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBasePresenter
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibraryIssuesPresenter @Inject constructor() : LibraryBasePresenter<LibraryIssuesPresenter.View, Issue>() {

    /**
     * Declared lateinit, so reading it before assignment throws.
     */
    lateinit var type: LibraryIssuesType
    var magazine: Magazine? = null

    /**
     * Passed to every issues section but only set by the print-subscription response in LATEST
     * mode, so sections built before that response carry false until they are rebuilt.
     */
    private var hasPrintSubscriptions: Boolean = false
    /**
     * Single-title issues split into per-category sections only when grouping yields at least this
     * many categories; one category gives one headerless section.
     */
    private val MINIMUM_ISSUE_SECTIONS = 2
    /**
     * Supplies the sections' accent colour; while it is null, createSections falls back to the
     * color_secondary resource.
     */
    private var homeLayout: HomeLayout? = null

    override fun getData() {
        when (type) {
            LibraryIssuesType.SINGLE_TITLE -> loadIssuesForMagazine()
            LibraryIssuesType.LATEST -> loadLatestIssues()
            LibraryIssuesType.ON_DEVICE -> loadOnDevice()
        }
    }

    private fun loadIssuesForMagazine() {
        getHomeLayout()
        // A null magazine sends an empty title id; the home-layout request runs alongside and may
        // finish before or after this one.
        issueTitleService.getIssues(accountData.userDetails.userGuid, appInfo.storeId, magazine?.titleGuid ?: "")
                .enqueue(object : Callback<GetIssues.GetIssuesValue> {
                    override fun onResponse(call: Call<GetIssues.GetIssuesValue>, response: Response<GetIssues.GetIssuesValue>) {
                        if (response.isSuccessful && response.body() != null) {
                            val issues = response.body()!!.getIssuesArray(magazine)
                            // Only owned issues are kept, and items holds this filtered list so
                            // filter changes and layout updates rebuild from it rather than
                            // refetching.
                            val ownedIssues = issues?.filter { it.isOwned }?.let { ArrayList(it) }
                            items = ownedIssues
                            createSections(ownedIssues)
                        } else {
                            // An unsuccessful or bodiless response passes null, which
                            // createSections shows as a FAILED section.
                            createSections(null)
                        }
                    }

                    override fun onFailure(call: Call<GetIssues.GetIssuesValue>, t: Throwable) {
                        createSections(null)
                    }
                })
    }

    private fun loadLatestIssues() {
        // The 7 and 30 are passed to the service unchanged.
        issueTitleService.getUserLatestIssues(accountData.userDetails.userGuid, 7, 30, appInfo.storeId)
                .enqueue(object : Callback<ArrayList<Issue>> {
                    override fun onResponse(call: Call<ArrayList<Issue>>, response: Response<ArrayList<Issue>>) {
                        if (response.isSuccessful && response.body() != null) {
                            val issues = response.body()!!
                            items = issues
                            createSections(issues)
                        } else {
                            createSections(null)
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<Issue>>, t: Throwable) {
                        createSections(null)
                    }
                })
        // Runs alongside the latest-issues request and may finish first; it rebuilds only when
        // items already has entries, otherwise the flag is picked up when the latest response
        // builds the sections. A failure leaves the flag unchanged.
        if (!appInfo.isPocketmagsApp) {
            issueTitleService.getPrintSubs(magazine?.titleGuid ?: "")
                    .enqueue(object : Callback<GetPrintSubs.PrintSubsData> {
                        override fun onResponse(call: Call<GetPrintSubs.PrintSubsData>, response: Response<GetPrintSubs.PrintSubsData>) {
                            hasPrintSubscriptions = response.body()?.HasPrintSubscription ?: false
                            if ((if (items != null) items!!.size else 0) > 0) {
                                createSections(items)
                            }
                        }

                        override fun onFailure(call: Call<GetPrintSubs.PrintSubsData>, t: Throwable) {

                        }
                    })
        }
    }

    /**
     * Runs on the main dispatcher. Neither getData nor onResume keeps the returned Job, so
     * overlapping loads each rebuild the sections when they finish.
     */
    fun loadOnDevice(): Job = GlobalScope.launch(Dispatchers.Main) {
        val all = libraryUtils.loadOnDeviceByFiles()
        items = all
        createSections(all)
    }

    /**
     * Rebuilds every section from scratch, so it can be called again with the same list. A null
     * list means the load failed; an empty list means there is nothing to show.
     */
    private fun createSections(issues: List<Issue>?) {
        //filter out hidden issues
        val tempIssues = if (preferences.showHiddenItems)
            issues
        else
            issues?.filter { !hiddenItems.isIssueHidden(it) }

        //what icon if nothing to display
        val emptyIcon = when (type) {
            LibraryIssuesType.ON_DEVICE -> R.drawable.error_vector_download
            else -> R.drawable.tab_library
        }
        // ON_DEVICE shows the no-downloads text, LATEST the no-titles text, and SINGLE_TITLE the
        // loading-error text.
        val nothingToDisplayTextId = if (type == LibraryIssuesType.ON_DEVICE) R.string.pm_no_download_issues else if (type == LibraryIssuesType.LATEST) R.string.pm_library_no_titles else R.string.pm_library_error_loading

        val accentColour = homeLayout?.buttonColour ?: resources.getColor(R.color.color_secondary)
        // Clearing first keeps repeated calls from stacking duplicate sections.
        adapter.removeAllSections()


        //Sort into a map by category
        var issuesMap: LinkedHashMap<String?, ArrayList<Issue>>? = null

        // LinkedHashMap keeps categories in first-seen order: categories A, B, A give section A
        // with two issues, then B. A null category name is its own key, and the map stays null
        // when tempIssues is null.
        tempIssues?.let {
            issuesMap = LinkedHashMap()
            for (issue in it) {
                val categoryName = issue.contentSubCategoryName
                var categoryIssues = issuesMap!![categoryName]
                if (categoryIssues == null) {
                    categoryIssues = ArrayList()
                    issuesMap!![categoryName] = categoryIssues
                }
                categoryIssues.add(issue)
            }
        }

        //If not a single title, or fewer categories than the minimum, show one issue section - otherwise, show issues in separate sections
        if (type != LibraryIssuesType.SINGLE_TITLE || (if (issuesMap != null) issuesMap!!.size else 0) < MINIMUM_ISSUE_SECTIONS) {
            val section = sectionFactory.getIssuesSection(this, null, mView, emptyIcon, nothingToDisplayTextId, accentColour, hiddenItems, !accountData.isUserAnon, hasPrintSubscriptions, type == LibraryIssuesType.ON_DEVICE)
            section.hasHeader = false
            // The inner block evaluates to Unit, not null, so the elvis branch runs only when
            // tempIssues itself is null, meaning a failed load.
            tempIssues?.run {
                if (tempIssues.isNotEmpty()) {
                    section.issues = tempIssues
                    section.state = Section.State.LOADED
                } else {
                    section.state = Section.State.EMPTY
                }
            } ?: run {
                section.state = Section.State.FAILED
            }
            adapter.addSection(section)
        } else {
            issuesMap?.forEach {
                val section = sectionFactory.getIssuesSection(this, it.key, mView, emptyIcon, nothingToDisplayTextId, accentColour, hiddenItems, !accountData.isUserAnon, hasPrintSubscriptions, type == LibraryIssuesType.ON_DEVICE)
                // Always true here, because only SINGLE_TITLE reaches this branch.
                section.hasHeader = type == LibraryIssuesType.SINGLE_TITLE
                section.issues = it.value
                section.state = Section.State.LOADED
                adapter.addSection(section)
            }
        }

        mView?.setAdapter(adapter)
        mView?.setLoadingVisible(false)
    }

    override fun start() {
        super.start()
        // The magazine name is pushed to the view only for a single title in the isPocketmagsApp
        // build.
        if (type == LibraryIssuesType.SINGLE_TITLE && appInfo.isPocketmagsApp) {
            mView?.setMagazineName(magazine?.name)
        }
    }

    override fun getToolbarTitle(): String {
        return if (appInfo.isPocketmagsApp) {
            // Falls back to the base title when the magazine or its name is null.
            magazine?.name ?: super.getToolbarTitle()
        } else {
            super.getToolbarTitle()
        }

    }

    override fun shouldShowStoreMenu(): Boolean {
        return type == LibraryIssuesType.SINGLE_TITLE && appInfo.isPocketmagsApp
    }

    /**
     * After the base class applies the hidden-items setting, the sections are rebuilt from the
     * stored items.
     */
    override fun setFilteredItems(showHidden: Boolean) {
        super.setFilteredItems(showHidden)
        createSections(items)
    }

    override fun refreshFilter() {
        createSections(items)
    }

    override fun onClickItem(item: Issue) {
        if (isSelecting) {
            toggleItemSelection(item)
        } else {
            mView?.onIssueClick(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // On-device issues reload on every resume, so downloads or deletions made on other screens
        // appear.
        if (type == LibraryIssuesType.ON_DEVICE)
            loadOnDevice()
    }

    override fun deleteSelected() {
        mView?.run {
            // The multi-item message is used for more than one selection; one item uses the
            // archive message.
            val msgId = if (selectedItems.size > 1) R.string.dialog_delete_message_multi else R.string.dialog_archive_message
            showDialog(
                    R.string.dialog_archive,
                    msgId,
                    R.string.ok,
                    R.string.cancel,
                    DialogInterface.OnClickListener { dialog, id ->
                        when (id) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                //delete
                                startDelete(selectedItems)
                                dialog.dismiss()
                            }
                            else -> dialog.dismiss()
                        }
                    }
            )
        }
    }

    /**
     * Deletes each selected issue's files, then clears the selection before calling
     * loadData(false) so the list reflects the removals.
     */
    private fun startDelete(selectedItems: List<Issue>) {
        //delete on-device issues
        selectedItems.forEach {
            fileTools.deleteIssue(it)
        }

        clearSelection()
        loadData(false)
        mView?.showToast(R.string.library_all_issues_archived, Toast.LENGTH_SHORT)
    }

    override fun onMenuClick(item: Issue, view: android.view.View) {
        libraryUtils.getPopupMenu(item, view, this)?.show()
    }

    override fun notifyItemChanged(item: Issue) {
        // Forwards only the issue id to updateItemStatus.
        updateItemStatus(item.id)
    }

    private fun getHomeLayout() {
        // A successful response is stored and, if items are already loaded, the sections are
        // rebuilt with its button colour; the view receives the layout only when isPocketmagsApp
        // is true. A failure is ignored and the default colour stays.
        issueTitleService.getHomeLayout(accountData.userDetails.userGuid, appInfo.storeId, magazine?.titleGuid ?: "").enqueue(object : Callback<HomeLayout> {
            override fun onResponse(call: Call<HomeLayout>, response: Response<HomeLayout>) {
                if (response.isSuccessful && response.body() != null) {
                    val layout = response.body()
                    layout?.run {
                        homeLayout = layout
                        if (appInfo.isPocketmagsApp) {
                            mView?.setHomeLayout(layout)
                        }
                        // re-create sections with proper colour
                        if (items != null) createSections(items)
                    }
                }
            }

            override fun onFailure(call: Call<HomeLayout>, t: Throwable) {

            }
        })
    }

    /**
     * Adds the layout and magazine-name callbacks this presenter makes to the base library view.
     */
    interface View : LibraryBasePresenter.View {
        fun setHomeLayout(homeLayout: HomeLayout)

        fun setMagazineName(name: String?)
    }

    /**
     * Selects the load path in getData and the empty-state icon and text in createSections.
     */
    enum class LibraryIssuesType {
        SINGLE_TITLE, LATEST, ON_DEVICE
    }
}
