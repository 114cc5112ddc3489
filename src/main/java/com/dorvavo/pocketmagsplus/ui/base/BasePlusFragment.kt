/*
 * Base for plus-section fragments: once the view exists, it sets the shared toolbar colour and
 * pushes it to the hosting activity when that is a HomeBaseActivity.
 */
package com.dorvavo.pocketmagsplus.ui.base

import android.os.Bundle
import android.view.View
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity

abstract class BasePlusFragment : BaseFragment() {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		this.toolBarColour = resources.getColor(R.color.toolbar_colour_plus)
		(activity as? HomeBaseActivity)?.setToolbar(toolBarColour, false);
	}
}
