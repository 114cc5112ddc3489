/*
 * Hosts the plus section's tab pager, built by PlusContainerAdapter on the child fragment manager,
 * and restyles the surrounding chrome once the view exists. It sets the toolbar colour, hides the
 * up arrow and colours the tab strip and its indicator. It also sets the bottom navigation colour
 * when the host is a HomePmBaseActivity.
 */
package com.dorvavo.pocketmagsplus.ui.container

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.dorvavo.bakingheaven.R
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.fragments.base.BaseTabContainerFragment

class PlusContainerFragment : BaseTabContainerFragment() {

	override fun getAdapter(): FragmentStatePagerAdapter {
		// context!! throws if the fragment is detached, so this must only be called while
		// attached.
		return PlusContainerAdapter(childFragmentManager, context!!)
	}

	override fun getTitle(): String {
		return getString(R.string.plus_container_name)
	}

	override fun getLimit(): Int {
		return 2
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		this.toolBarColour = resources.getColor(R.color.toolbar_colour_plus)
		(activity as? HomeBaseActivity)?.setToolbar(toolBarColour, false);

		(activity as? HomeBaseActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
		// Both !! lookups throw if the inflated layout has no tabs view.
		this.view?.findViewById<TabLayout>(R.id.tabs)!!.setBackgroundColor(resources.getColor(R.color.toolbar_colour_plus))
		this.view?.findViewById<TabLayout>(R.id.tabs)!!.setSelectedTabIndicatorColor(resources.getColor(R.color.color_secondary))

		(activity as? HomePmBaseActivity)?.setBottomNavigationColour( R.color.app_brand_colour)
	}
}
