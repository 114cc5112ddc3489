/*
 * Notifies the one registered listener whenever a scroll change leaves the view unable to scroll
 * further down.
 */
package com.dorvavo.magclonerbase.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that reports when the user reaches the bottom. */
class EndDetectingScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        ScrollView(context, attrs, defStyle) {

    interface ScrollEndingListener {
        fun onScrolledToEnd()
    }

    private var listener: ScrollEndingListener? = null

    fun setScrollEndingListener(listener: ScrollEndingListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // This fires on every scroll change while the view is at the bottom, not just once, so the
        // listener can be called many times in a row.
        if (!canScrollVertically(1)) {
            listener?.onScrolledToEnd()
        }
    }
}
