package com.dorvavo.pocketmagsplus.main

import com.dorvavo.magclonerreader.datamodel.Magazine

/** Navigation hooks of the host activity into the Plus screens. */
interface PmPlusCallback {
    fun loadPmPlusTitle(magazine: Magazine, fromRecommended: Boolean)
    fun loadPmPlus()
    fun loadPlus()
}
