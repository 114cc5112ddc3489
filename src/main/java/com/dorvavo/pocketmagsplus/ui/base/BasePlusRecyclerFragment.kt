/*
 * Shared recycler screen for the plus section: it inflates one layout holding a swipe-refresh
 * container, a grid list and a progress bar, and a subclass's presenter drives it through the
 * BaseRecyclerView callbacks. Subclasses must call initUi after the view exists, because every
 * lookup goes through view. Grid columns and per-item spans come from recyclerPresenter. A pull to
 * refresh calls onRefresh, and setAdapter, setLoadingIndicatorVisible(false) and showError each
 * stop the refresh spinner.
 */
package com.dorvavo.pocketmagsplus.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.magclonerbase.R

abstract class BasePlusRecyclerFragment : BasePlusFragment(), BaseRecyclerView {

	abstract fun onRefresh()
	abstract val recyclerPresenter: BasePlusRecyclerPresenter<*>

	open fun initUi() {

		view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setOnRefreshListener { onRefresh() }

		val layoutManager = GridLayoutManager(context, recyclerPresenter.getSpanCount())
		// Spans are asked of the presenter per position at layout time; GridLayoutManager rejects
		// a span larger than getSpanCount.
		layoutManager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				return recyclerPresenter.getSpanSize(position)
			}
		})

		view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
		// A raw pixel offset of 16, not converted from dp.
		val spaceInPixels = 8 * 2
		view?.findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(ItemOffsetDecoration(spaceInPixels))
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		return inflater.inflate(com.dorvavo.bakingheaven.R.layout.plus_recycler_view, container, false)
	}


	override fun setAdapter(adapter: RecyclerView.Adapter<*>) {

		// The !! calls throw when the view is gone or lacks these ids, so this must only run while
		// the view is live.
		view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.isRefreshing = false
		view?.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
	}


	override fun setLoadingIndicatorVisible(visible: Boolean) {
		view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = if(visible) View.VISIBLE else View.GONE
		if(!visible && view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) != null) {
			view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
		}
	}


	override fun showError(text: Int, actionText: Int, listener: View.OnClickListener) {

		view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

		// Without root_view the error is dropped silently after the spinner stops.
		if(view?.findViewById<View>(R.id.root_view) != null) {
			val snackBar = Snackbar.make(requireView().findViewById<View>(R.id.root_view), text, Snackbar.LENGTH_LONG)
			snackBar.setAction(actionText, listener)
			snackBar.show()
		}
	}
}
