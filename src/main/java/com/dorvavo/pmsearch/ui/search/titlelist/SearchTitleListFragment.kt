/*
 * Shows a grid of magazine search results passed in through the fragment arguments, with a switch
 * that can limit the list to plus titles. The fragment acts as a passive view. onViewCreated gives
 * the magazine list to the injected presenter, attaches itself and starts the presenter. From then
 * on the presenter controls the adapter, the progress bar and the filter visibility through the
 * View callbacks. Each time the presenter rebuilds the list, it reads the switch state back
 * through isPlusOnly.
 */
package com.dorvavo.pmsearch.ui.search.titlelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmBase
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.main.PmPlusCallback

import kotlinx.android.synthetic.main.pmsearch_main_fragment.*

import java.util.ArrayList

import javax.inject.Inject

class SearchTitleListFragment : FragmentPmBase(), SearchTitleListPresenter.View{
    /**
     * Does nothing unless the host activity implements PmPlusCallback.
     */
    override fun onPlusTitleClick(magazine: Magazine) {
        (activity as? PmPlusCallback)?.loadPmPlusTitle(magazine, fromRecommended = false)
    }

    /**
     * The presenter reads this on every reload, so the list always follows the switch state at the
     * time of the call.
     */
    override fun isPlusOnly(): Boolean {
        return pmsearch_plus_switch.isChecked
    }

    override fun setPlusFilterVisible(visible: Boolean) {
        pmsearch_filter_view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(text: Int, actionText: Int, listener: View.OnClickListener) {
        //No errors here
    }

    companion object {
        /**
         * The "items" and "query" keys must match the keys read back in onViewCreated.
         */
        fun instantiate(magazines: ArrayList<Magazine>, query: String): SearchTitleListFragment {
            val fragment = SearchTitleListFragment();
            val args = Bundle();
            args.putParcelableArrayList("items", magazines)
            args.putString("query", query)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        pmsearch_main_recycler_view.adapter = adapter
    }

    override fun setLoadingIndicatorVisible(visible: Boolean) {
        pmsearch_main_progress_bar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Inject lateinit var presenter: SearchTitleListPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.pmsearch_main_fragment, container, false)

    /**
     * Throws if the fragment is not attached, because activity is forced non-null.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent
                    .plusActivityComponent(ActivityModule(activity))
                    .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val magazines = arguments?.getParcelableArrayList<Magazine>("items")
        val query = arguments?.getString("query")

        val baseActivity = activity as? BaseActivity
        // If the host is not a BaseActivity, the title stays unchanged.
        baseActivity?.supportActionBar?.title = getString(R.string.search_results_title, query)

        // Both on and off trigger a full rebuild, and the presenter reads the new state through
        // isPlusOnly.
        pmsearch_plus_switch.setOnCheckedChangeListener { _, _ ->
            presenter.onPlusToggled()
        }

        // attachView must run before start, because start reports filter visibility and sets the
        // adapter through the view. magazines must be set before start, otherwise start finds null
        // and shows nothing.
        presenter.attachView(this)
        presenter.magazines = magazines
        presenter.start()

        // The column count comes from two resource values divided in the presenter.
        val gridLayoutManager = GridLayoutManager(context, presenter.getSpanCount())
        pmsearch_main_recycler_view.layoutManager = gridLayoutManager
        pmsearch_main_recycler_view.addItemDecoration(ItemOffsetDecoration(8))


    }
}
