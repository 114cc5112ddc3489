package com.jfc.component_views.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Stand-in for com.jfc.component_views ItemOffsetDecoration: the same offset (raw pixels) around every item. */
class ItemOffsetDecoration(private val offsetPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(offsetPx, offsetPx, offsetPx, offsetPx)
    }
}
