/*
 * Shows one category. The CategoryAppData comes from the fragment arguments set by newInstance.
 * Its sub-categories become buttons that open their own pages, and titlesOf filters the Plus
 * package's titles into a grid of store cards. The home page also uses titlesOf to build its
 * category rows.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.adapters.PmStoreRecyclerAdapter
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.TitleAppData
import java.util.ArrayList
import javax.inject.Inject

/** A category page: its sub-categories, then the store titles filed under the category or one of them. */
class FragmentPmCategory : FragmentPmBase() {

    @Inject lateinit var plusTitles: PlusTitles

    /**
     * Read from the arguments on every access, so the fragment must be created through
     * newInstance; otherwise requireArguments throws.
     */
    private val category: CategoryAppData
        get() = requireArguments().getSerializable(ARG_CATEGORY) as CategoryAppData

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pm_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once here so the view set-up and the later title callback share one value.
        val category = category
        val subCategories = view.findViewById<LinearLayout>(R.id.pm_category_subcategories)
        category.subCategories?.forEach { sub ->
            subCategories.addView(Button(context).apply {
                text = sub.name
                setOnClickListener { homeActivity?.loadFragmentSubCategory(sub) }
            })
        }
        val recycler = view.findViewById<RecyclerView>(R.id.pm_category_titles)
        // The number of grid columns comes from the pm_list_span integer resource.
        recycler.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.pm_list_span))
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            if (this.view != null) {
                val titles = ArrayList(titlesOf(category, plusPackage?.titles).map { Magazine(it) })
                recycler.adapter = PmStoreRecyclerAdapter(layoutInflater, titles, this, false, "category")
            }
        }
    }

    /**
     * Set on every resume, so the toolbar shows this category's name again when the user comes
     * back from another page.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.supportActionBar?.title = category.name
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        /** A title belongs to a category when its categoryId is the category's or one of its sub-categories'. */
        fun titlesOf(category: CategoryAppData, titles: List<TitleAppData>?): List<TitleAppData> {
            // Example: a category with id 5 and sub-categories 7 and 9 gives ids [7, 9, 5]. A
            // title with categoryId 9 is kept, one with 3 or null is dropped, and a null title
            // list gives an empty result.
            val ids = (category.subCategories ?: emptyList()).map { it.id } + category.id
            return titles?.filter { it.categoryId != null && ids.contains(it.categoryId) } ?: emptyList()
        }

        @JvmStatic
        fun newInstance(category: CategoryAppData): FragmentPmCategory = FragmentPmCategory().apply {
            arguments = Bundle().apply { putSerializable(ARG_CATEGORY, category) }
        }
    }
}
