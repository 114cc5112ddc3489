/*
 * Shared base of the store pages. After the view is created it asks the hosting HomePmBaseActivity
 * for the shell toolbar, and it sends issue, title and category clicks to that activity's page
 * loaders.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.pm.interfaces.OnFeatureItemClick
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.swagger.client.models.CategoryAppData

/** Base of the store fragments: the shell's own toolbar, and store item clicks become navigation inside HomePmBaseActivity. */
abstract class FragmentPmBase : BaseFragment(), OnFeatureItemClick {

    /**
     * This is null when the fragment is detached or hosted by another activity; then toolbar
     * set-up and every click handler do nothing.
     */
    protected val homeActivity: HomePmBaseActivity?
        get() = activity as? HomePmBaseActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeActivity?.setShellToolbar()
    }

    override fun onIssueClick(issue: Issue, image: ImageView?, from: String) {
        // An issue click opens the store page of that issue's title.
        homeActivity?.loadFragmentTitleStorePage(issue)
    }

    override fun onMagazineClick(magazine: Magazine, image: ImageView?, showSubs: Boolean, from: String) {
        homeActivity?.loadFragmentTitleStorePage(magazine)
    }

    override fun onCategoryClick(category: CategoryAppData) {
        homeActivity?.loadFragmentCategory(category)
    }
}
