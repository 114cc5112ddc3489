/*
 * Builds an Android PopupMenu from a list of items and reports the choice, or a clear request, to
 * a listener along with the popup's type.
 */
package com.dorvavo.pocketmagsplus.ui.allmagazines

import android.view.View
import android.widget.PopupMenu
import com.dorvavo.bakingheaven.R
import com.dorvavo.pocketmagsplus.model.PopupFilterItem
import javax.inject.Inject

/** A titled popup list anchored to a button, with a clear entry at the end. */
class PlusFilterPopup @Inject constructor() {

    enum class PopupType { FILTER, SORT }

    interface PopupListener {
        fun onItemSelected(type: PopupType, item: PopupFilterItem)
        fun onClear(type: PopupType)
    }

    fun showPopup(anchor: View, title: String, items: List<PopupFilterItem>, type: PopupType, listener: PopupListener) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menu.add(title).isEnabled = false
        // Item ids are list indexes, ordered after the disabled title entry. The title also has id
        // 0 but, being disabled, never reaches the listener.
        items.forEachIndexed { index, item ->
            popup.menu.add(0, index, index + 1, item.name).setCheckable(true).isChecked = item.selected
        }
        // The clear id is items.size so it cannot collide: 3 items use ids 0 to 2, and clear gets
        // 3 and is shown last with order 4.
        val clearId = items.size
        popup.menu.add(0, clearId, clearId + 1, R.string.plus_popup_clear)
        popup.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == clearId) listener.onClear(type) else listener.onItemSelected(type, items[menuItem.itemId])
            true
        }
        popup.show()
    }
}
