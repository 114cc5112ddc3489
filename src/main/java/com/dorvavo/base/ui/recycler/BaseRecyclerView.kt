package com.dorvavo.base.ui.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The contract for list screens: adapter, loading spinner and an error with a retry action. */
interface BaseRecyclerView {
    fun setAdapter(adapter: RecyclerView.Adapter<*>)
    fun setLoadingIndicatorVisible(visible: Boolean)
    fun showError(text: Int, actionText: Int, listener: View.OnClickListener)
}
