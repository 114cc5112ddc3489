/*
 * Defines a Dagger subcomponent made by AppComponent.plusViewComponent. A view or adapter passes
 * itself in to get its @Inject fields from the app-wide bindings plus a LayoutInflater.
 */
package com.dorvavo.base.di.components

import com.dorvavo.base.di.modules.ViewModule
import com.dorvavo.magclonerbase.views.IssuePinProgress
import com.dorvavo.pocketmagsplus.views.PlusHomepageAdvert
import com.dorvavo.magclonerbase.adapters.base.BaseIssueCardRecyclerAdapter
import dagger.Subcomponent

/** Injects custom views. */
@Subcomponent(modules = [ViewModule::class])
interface ViewComponent {

    fun inject(view: IssuePinProgress)

    fun inject(view: PlusHomepageAdvert)

    fun inject(adapter: BaseIssueCardRecyclerAdapter)
}
