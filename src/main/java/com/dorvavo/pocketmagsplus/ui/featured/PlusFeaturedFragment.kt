/*
 * Featured tab of the plus section. Its presenter is injected through the plus activity component,
 * then attached and started once the view exists, and it drives the shared recycler screen.
 * Pull-to-refresh and onResume are forwarded to the presenter. The click callbacks open an issue
 * in the reader or ask a PmPlusCallback activity to show a title.
 */
package com.dorvavo.pocketmagsplus.ui.featured

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerFragment
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter
import io.swagger.client.models.IssueAppData
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

class PlusFeaturedFragment : BasePlusRecyclerFragment(), PlusFeaturedPresenter.View {

    override fun loadTitleLogo() {
        (activity as? HomePmBaseActivity)?.setToolbarImage(R.drawable.logo_pm_plus_full)
    }



    @Inject
	lateinit var presenter : PlusFeaturedPresenter

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

        // initUi must run before the presenter starts, so the grid layout manager is in place
        // before any adapter arrives.
        initUi()

        presenter.attachView(this)
        presenter.start()
	}

    override val recyclerPresenter: BasePlusRecyclerPresenter<*>
        get() = presenter

	/**
	 * Builds the plus activity component from the host activity; getActivity()!! throws when
	 * detached, and presenter stays uninitialized until this runs.
	 */
	override fun onInject() {

        val activity = getActivity()!!

        (activity.application as BaseApplication)
                .appComponent
                .plusActivityComponent(ActivityModule(activity))
                .inject(this)
	}

    override fun onIssueClick(issue: IssueAppData) {
        getStartReadMagazineUtil().StartReadMagazine(
                Issue(issue), null, Color.BLACK)
    }


    override fun onTitleClick(magazine: TitleAppData) {
        (activity as? PmPlusCallback)?.loadPmPlusTitle(Magazine(magazine), true)
    }


	override fun onRefresh() {
		presenter.refresh()
	}


	override fun onResume() {
		super.onResume()
		presenter.onResume()
	}
}
