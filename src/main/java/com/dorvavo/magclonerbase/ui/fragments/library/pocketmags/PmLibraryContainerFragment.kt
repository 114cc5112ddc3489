/*
 * Pager container for the library tab, with four pages in this order: titles, latest issues,
 * issues on the device, and bookmarks. Both the page count and the page titles come from
 * TAB_TITLES, so its order must match the positions handled in getItem. When its view is created,
 * the container also clears the library badge, if the host is a HomePmBaseActivity.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.pocketmags

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.fragments.base.BaseTabContainerFragment
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesFragment
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesPresenter.LibraryIssuesType
import com.dorvavo.magclonerbase.ui.fragments.library.titles.LibraryTitlesFragment

/** The Library tab: the user's titles, latest issues, issues on the device and bookmarks. */
class PmLibraryContainerFragment : BaseTabContainerFragment() {

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume, so the
     * bookmarks page reloads whenever its tab becomes current.
     */
    override fun getAdapter(): FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = TAB_TITLES.size

        // Positions run from 0 to getCount()-1, so else only catches index 3, the bookmarks page.
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> LibraryTitlesFragment()
            1 -> LibraryIssuesFragment.newInstance(LibraryIssuesType.LATEST)
            2 -> LibraryIssuesFragment.newInstance(LibraryIssuesType.ON_DEVICE)
            else -> LibraryBookmarksFragment()
        }

        override fun getPageTitle(position: Int): CharSequence = getString(TAB_TITLES[position])
    }

    override fun getTitle(): String = getString(R.string.library_title)

    /**
     * One less than the tab count: four tabs give 3.
     */
    override fun getLimit(): Int = TAB_TITLES.size - 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? HomePmBaseActivity)?.hideLibraryBadge()
    }

    companion object {
        private val TAB_TITLES = intArrayOf(R.string.library_tab_titles, R.string.library_tab_latest, R.string.library_tab_on_device, R.string.library_tab_bookmarks)
    }
}
