/*
 * Lists every title of the Plus package as a cover grid inside the advert screen and passes taps
 * to the enclosing PlusAdvertFragment. The view is a RecyclerView built in code with SPAN_COUNT
 * columns, and onViewCreated fills it once the package load returns.
 */
package com.dorvavo.pocketmagsplus.ui.advert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

/** All Plus titles inside the advert screen; a tap opens the title preview in the parent. */
class PlusAllMagazinesAdvertFragment : BaseFragment(), CoversAdapter.TitleClickListener {

    @Inject lateinit var plusTitles: PlusTitles

    /**
     * Injection goes through a Plus activity component built from the host application's
     * component.
     */
    override fun onInject() {
        (requireActivity().application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(activity))
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = GridLayoutManager(inflater.context, BasePlusRecyclerPresenter.SPAN_COUNT)
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This always requests the package again rather than reading the cache, and on failure the
        // grid gets an empty list. sortedBy is case-sensitive and puts titles without a name
        // first.
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            (view as RecyclerView).adapter = CoversAdapter.forTitles(plusPackage?.titles?.sortedBy { it.name } ?: emptyList(), this)
        }
    }

    /**
     * A tap is ignored when the parent is not a PlusAdvertFragment.
     */
    override fun onTitleClick(title: TitleAppData) {
        (parentFragment as? PlusAdvertFragment)?.onTitlePress(title)
    }
}
