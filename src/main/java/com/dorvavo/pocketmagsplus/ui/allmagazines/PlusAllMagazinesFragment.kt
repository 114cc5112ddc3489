/*
 * Shows a grid of titles whose span layout, data and filter and sort choices come from an injected
 * presenter, while the fragment serves as that presenter's View and as the filter popup's
 * listener. On view creation the buttons and grid are wired first, then the presenter is attached
 * and started, so it can call back into setAdapter and the popup methods. Popup picks and clears
 * go back to the presenter tagged with their popup type. Title taps go to the host activity.
 */
package com.dorvavo.pocketmagsplus.ui.allmagazines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import com.dorvavo.pocketmagsplus.model.PopupFilterItem
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerFragment
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

class PlusAllMagazinesFragment
    : BasePlusRecyclerFragment()
    , PlusAllMagazinesPresenter.View
    , PlusFilterPopup.PopupListener
{

    // Filled by the inject(this) call in onInject; it must run before onViewCreated uses either
    // field.
    @Inject lateinit var presenter: PlusAllMagazinesPresenter
    @Inject lateinit var popup: PlusFilterPopup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plus_allmagazines, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        // initUi already asks the presenter for span values, so the presenter must answer those
        // before attachView runs.
        presenter.attachView(this)
        presenter.start()
    }

    // Gives the base recycler fragment the same presenter instance that this fragment drives.
    override val recyclerPresenter: PlusAllMagazinesPresenter get() = presenter

    override fun onInject() {
        ((getActivity()!!.application) as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun initUi() {
        super.initUi()

        view?.findViewById<MaterialButton>(R.id.button_plus_all_magazines_filter)?.setOnClickListener(){
            presenter.onPressFilterButton()
        }

        view?.findViewById<MaterialButton>(R.id.button_plus_all_magazines_sort)?.setOnClickListener(){
            presenter.onPressSortButton()
        }

        // The presenter sets both the column count and each position's width, so a position whose
        // span size equals the count fills a whole row.
        val layoutManager = GridLayoutManager(context, presenter.getSpanCount())
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return presenter.getSpanSize(position)
            }
        }
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        // This grid's offset takes the place of the one super.initUi added.
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.apply { removeItemDecorationAt(0); addItemDecoration(ItemOffsetDecoration(8)) }
    }

    // Shows the logo only under HomePmBaseActivity; other hosts keep their toolbar as is.
    override fun loadTitleLogo() {
        var activity = getActivity()
        if (activity is HomePmBaseActivity) {
            activity.setToolbarImage(R.drawable.logo_pm_plus_full)
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
    }

    override fun onRefresh() {
        presenter.loadTitles(false)
    }

    // Wraps the tapped title in a Magazine for the host; nothing happens if the activity is not a
    // PmPlusCallback.
    override fun onTitleClick(title: TitleAppData) {
        val activity = getActivity()
        if (activity is PmPlusCallback) {
            activity.loadPmPlusTitle(Magazine(title), true)
        }

    }

    // Anchors the popup on the filter button; view!! throws if this is called without a view.
    override fun showPopupFilter(items: List<PopupFilterItem>) {
        popup.showPopup(view!!.findViewById(R.id.button_plus_all_magazines_filter),
                "Categories",
                items,
                PlusFilterPopup.PopupType.FILTER,
                this)
    }

    override fun showPopupSort(items: List<PopupFilterItem>) {
        popup.showPopup(view!!.findViewById(R.id.button_plus_all_magazines_sort),
                "Sort",
                items,
                PlusFilterPopup.PopupType.SORT,
                this)
    }

    // The type tells the presenter whether the pick came from the filter popup or the sort popup.
    override fun onItemSelected(type: PlusFilterPopup.PopupType, item: PopupFilterItem) {
        presenter.onPopupItemSelected(type, item)
    }

    // Clears only the choice for the given popup type, filter or sort.
    override fun onClear(type: PlusFilterPopup.PopupType) {
        presenter.onPopupClear(type)
    }

}
