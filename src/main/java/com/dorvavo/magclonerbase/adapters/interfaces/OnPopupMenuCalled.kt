package com.dorvavo.magclonerbase.adapters.interfaces

import android.view.View

/** Asks the host to show the overflow menu of the card at a position. */
interface OnPopupMenuCalled {
    fun showPopupMenu(view: View, position: Int)
}
