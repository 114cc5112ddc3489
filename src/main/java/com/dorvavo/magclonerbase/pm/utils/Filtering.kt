package com.dorvavo.magclonerbase.pm.utils

import android.content.res.Resources
import com.dorvavo.magclonerreader.datamodel.Issue
import java.util.ArrayList
import javax.inject.Inject
import javax.inject.Singleton

/** Store list filters that depend on the device. */
@Singleton
class Filtering @Inject constructor(private val resources: Resources) {

    /** Custom (tablet) editions can't be read on a phone, so issues that exist only as those are dropped in place. */
    fun removeCustomOnlyIssuesOnPhone(issues: ArrayList<Issue>) {
        if (resources.configuration.smallestScreenWidthDp < TABLET_MIN_WIDTH_DP) {
            issues.removeAll { it.isCustomOnly }
        }
    }

    companion object {
        private const val TABLET_MIN_WIDTH_DP = 600
    }
}
