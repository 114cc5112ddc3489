/*
 * Builds LibraryIssuesSection and MagazinesSection by passing every argument straight to their
 * constructors. It has no dependencies, so it can be injected anywhere, and it caches nothing:
 * each call returns a new section.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.sections

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesPresenter
import com.dorvavo.magclonerbase.ui.fragments.library.titles.LibraryTitlesPresenter
import javax.inject.Inject

/** Builds the library's issue and title sections. */
class LibrarySectionFactory @Inject constructor() {

    /**
     * The argument order follows LibraryIssuesSection's constructor. The annotations mark
     * emptyIcon as a drawable resource, emptyText as a string resource, and accentColour as a
     * colour value, not a resource id.
     */
    fun getIssuesSection(presenter: LibraryIssuesPresenter, header: String?, view: LibraryIssuesPresenter.View?,
                         @DrawableRes emptyIcon: Int, @StringRes emptyText: Int, @ColorInt accentColour: Int,
                         hiddenItems: HiddenItems, isLoggedIn: Boolean, hasPrintSubscriptions: Boolean, isOnDevice: Boolean) =
            LibraryIssuesSection(presenter, header, view, emptyIcon, emptyText, accentColour, hiddenItems, isLoggedIn, hasPrintSubscriptions, isOnDevice)

    /**
     * apiLoginAvailable goes to MagazinesSection, which hands it to EmptyLibraryViewHolder in the
     * slot where the issues section passes hasPrintSubscriptions.
     */
    fun getMagazinesSection(presenter: LibraryTitlesPresenter, view: LibraryTitlesPresenter.View?, hiddenItems: HiddenItems,
                            isLoggedIn: Boolean, apiLoginAvailable: Boolean) =
            MagazinesSection(presenter, view, hiddenItems, isLoggedIn, apiLoginAvailable)
}
