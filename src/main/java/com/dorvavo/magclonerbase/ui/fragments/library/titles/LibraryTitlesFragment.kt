/*
 * Shows the user's magazine titles in the library by giving the shared LibraryBaseFragment a
 * dependency-injected LibraryTitlesPresenter. The fragment injects itself through an
 * activity-scoped component, attaches itself as that presenter's view, and returns the same
 * presenter as libraryPresenter.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.titles

import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBaseFragment
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBasePresenter
import com.dorvavo.magclonerreader.datamodel.Magazine
import javax.inject.Inject

class LibraryTitlesFragment : LibraryBaseFragment<LibraryTitlesPresenter.View, Magazine>(), LibraryTitlesPresenter.View {

    override val libraryPresenter: LibraryBasePresenter<LibraryTitlesPresenter.View, Magazine>
        get() = presenter

    @Inject
    lateinit var presenter: LibraryTitlesPresenter


    /**
     * Needs the fragment to be attached to an activity, since both !! calls throw otherwise.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication)
                .appComponent
                .plusActivityComponent(ActivityModule(activity!!))
                .inject(this)
    }

    override fun attachPresenter() {
        presenter.attachView(this)
    }

    override fun startApiLogin() {
        //Not required
    }

}
