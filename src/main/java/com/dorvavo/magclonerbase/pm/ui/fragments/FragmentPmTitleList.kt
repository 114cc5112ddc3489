/*
 * Fills a grid of magazines and issues from the fragment's arguments: a type, a page title and one
 * item source. onViewCreated sets up the grid and calls loadItems. loadItems either shows the
 * bundled lists at once or waits for the plus package and keeps one sub-category's titles. Every
 * path ends in showItems, which updates the progress bar, the empty text and the adapter. A tap
 * resolves to an item by its position and goes to the base fragment's issue or magazine handler,
 * chosen by the item's type.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.magazinelist.MagazineListAdapter
import com.dorvavo.magclonerreader.datamodel.BaseIssueTitle
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import io.swagger.client.models.SubCategoryAppData
import java.util.ArrayList
import javax.inject.Inject

/** A grid of titles or issues: a given list, or the store titles of a sub-category. Subclasses load their own items. */
open class FragmentPmTitleList : FragmentPmBase() {

    @Inject lateinit var adapter: MagazineListAdapter<BaseIssueTitle>
    @Inject lateinit var plusTitles: PlusTitles

    /**
     * Injection needs the fragment to be attached, since activity is asserted non-null to build
     * the activity component.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pm_title_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.pm_list_recycler)
        recycler.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.pm_list_span))
        recycler.adapter = adapter
        // MagazineListAdapter binds no clicks, so each attached card gets one here.
        recycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                // The position is looked up when the tap happens, so after showItems replaces the
                // list a card opens whatever item it now shows. A position of -1, or one past the
                // end, gives null, which onItemClick ignores.
                child.setOnClickListener { onItemClick(adapter.items?.getOrNull(recycler.getChildAdapterPosition(child))) }
            }

            override fun onChildViewDetachedFromWindow(child: View) {}
        })
        loadItems()
    }

    /**
     * The title is set again on every resume, so coming back to this page restores it; nothing
     * happens when the host is not a BaseActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.supportActionBar?.title = pageTitle()
    }

    protected open fun pageTitle(): String? = arguments?.getString(ARG_TITLE)

    protected open fun loadItems() {
        // Without arguments an empty Bundle is used, so the list ends up empty and the empty text
        // shows.
        val args = arguments ?: Bundle()
        val items = ArrayList<BaseIssueTitle>()
        args.getParcelableArrayList<Magazine>(ARG_MAGAZINES)?.let { items.addAll(it) }
        args.getParcelableArrayList<Issue>(ARG_ISSUES)?.let { items.addAll(it) }
        // When a sub-category is present the bundled lists go unused and the grid waits for the
        // plus package instead.
        val subCategory = args.getSerializable(ARG_SUB_CATEGORY) as SubCategoryAppData?
        if (subCategory == null) return showItems(items)
        // The callback keeps titles whose categoryId equals the sub-category id and wraps each in
        // a Magazine. A null package or null title list reaches showItems as null, which shows the
        // empty text.
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            showItems(plusPackage?.titles?.filter { it.categoryId == subCategory.id }?.map { Magazine(it) })
        }
    }

    protected fun showItems(items: List<BaseIssueTitle>?) {
        // The view can be gone by the time the package load answers, and then the result is
        // dropped.
        val root = view ?: return
        root.findViewById<ProgressBar>(R.id.pm_list_progress).visibility = View.GONE
        root.findViewById<TextView>(R.id.pm_list_empty).visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
        adapter.items = if (items == null) null else ArrayList(items)
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(item: BaseIssueTitle?) {
        // The source string comes from the type argument, e.g. type 3 gives "title_list_3"; a
        // missing type reads as 0.
        val from = "title_list_" + (arguments?.getInt(ARG_TYPE) ?: 0)
        // Other BaseIssueTitle kinds and null match no branch and do nothing.
        when (item) {
            is Issue -> onIssueClick(item, null, from)
            is Magazine -> onMagazineClick(item, null, false, from)
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_TITLE = "title"
        private const val ARG_MAGAZINES = "magazines"
        private const val ARG_ISSUES = "issues"
        private const val ARG_SUB_CATEGORY = "sub_category"

        private fun create(type: Int, title: String?, fill: Bundle.() -> Unit) = FragmentPmTitleList().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putString(ARG_TITLE, title)
                fill()
            }
        }

        @JvmStatic
        fun newInstance(type: Int, subCategory: SubCategoryAppData): FragmentPmTitleList =
                create(type, subCategory.name) { putSerializable(ARG_SUB_CATEGORY, subCategory) }

        @JvmStatic
        fun newInstanceMagazines(type: Int, magazines: ArrayList<Magazine>?, title: String?): FragmentPmTitleList =
                create(type, title) { putParcelableArrayList(ARG_MAGAZINES, magazines) }

        @JvmStatic
        fun newInstance(type: Int, issues: ArrayList<Issue>?, title: String?): FragmentPmTitleList =
                create(type, title) { putParcelableArrayList(ARG_ISSUES, issues) }
    }
}
