package com.dorvavo.pocketmagsplus.model

/** One entry of the filter or sort popup. */
class PopupFilterItem(val id: Int, val name: String, val selected: Boolean = false)
