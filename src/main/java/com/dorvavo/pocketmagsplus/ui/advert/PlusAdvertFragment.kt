/*
 * Runs the Plus advert screen: a child area that starts with an all-magazines page and swaps in
 * per-title pages, plus a bottom sheet holding purchase buttons and price labels. onViewCreated
 * wires the views and sheet, then attaches and starts the presenter, which answers through the
 * View callbacks to set prices and button text. Title presses stack title pages in the child back
 * stack, issue presses expand the sheet, and its close button collapses it.
 */
package com.dorvavo.pocketmagsplus.ui.advert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.ui.base.BasePlusFragment
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

class PlusAdvertFragment : BasePlusFragment(), PlusAdvertPresenter.View {

    /**
     * Filled by onInject through the Plus activity component; being lateinit, any use before
     * injection throws.
     */
    @Inject lateinit var presenter: PlusAdvertPresenter
    /**
     * Set only in loadFragment; expanding or collapsing before that throws an
     * uninitialized-property error.
     */
    private lateinit var behaviour: BottomSheetBehavior<FrameLayout>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_plus_advert, container, false)
    }

    override fun onInject() {
        (requireActivity().application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(activity))
                .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views and sheet behaviour are wired before the presenter starts, so its first
        // callbacks find them ready.
        loadFragment()

        presenter.attachView(this)
        presenter.start()


    }

    override fun setImageUrls(images: List<TitleAppData>) {
    }

    private fun loadFragment() {


        // Replaced without a back stack entry, so this page is the root that title pages return
        // to.
        childFragmentManager.beginTransaction().replace(R.id.plus_advert_framelayout, PlusAllMagazinesAdvertFragment()).commit()

        // The `!!` fails fast if the layout lacks the bottom sheet container.
        behaviour = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(com.dorvavo.magclonerbase.R.id.plus_advert_bottomsheet)!!)

        // Both purchase buttons lead to the same presenter action; the safe calls skip a button
        // absent from the layout.
        view?.findViewById<MaterialButton>(com.dorvavo.magclonerbase.R.id.plus_advert_button_purchase)?.setOnClickListener { presenter.onPurchasePress() }
        view?.findViewById<MaterialButton>(com.dorvavo.magclonerbase.R.id.plus_advert_button_purchase2)?.setOnClickListener { presenter.onPurchasePress() }
        requireView().findViewById<MaterialButton>(com.dorvavo.magclonerbase.R.id.plus_advert_button_close).setOnClickListener { collapseBottomSheet() }


    }


    fun onTitlePress(title: TitleAppData) {
        // Each title page is tagged and stacked under the title name, so Back returns to the
        // previous child page.
        childFragmentManager.beginTransaction()
                .replace(R.id.plus_advert_framelayout, PlusTitlePageAdvertFragment.newInstance(Magazine(title)), title.name)
                .addToBackStack(title.name)
                .commit()

        // The `!!` throws if the title has no id.
        val covers = presenter.getCoversForTitle(title.titleId!!.toInt())

        if (covers != null) {
            // The pressed title comes first, then its covers; with 3 covers the list holds 4
            // entries.
            val list = arrayListOf(title)
            list.addAll(covers)

            this.setImageUrls(list)
        }
    }

    fun onIssuePress() {
        showBottomSheet()
    }

    /**
     * The safe cast makes this a no-op when the host is not a HomePmBaseActivity.
     */
    override fun reloadPlusTab() {
        (activity as? HomePmBaseActivity)?.loadFragment("PLUS", false)
    }


    override fun setPriceLabelText(labelText: String) {
        // Both price labels get the same text and are then made visible.
        view?.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.plus_advert_price_label)?.text = labelText
        view?.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.plus_advert_price_label)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.plus_advert_price_label2)?.text = labelText
        view?.findViewById<TextView>(com.dorvavo.magclonerbase.R.id.plus_advert_price_label2)?.visibility = View.VISIBLE


    }

    override fun setButtonText(text: String) {
        view?.findViewById<MaterialButton>(com.dorvavo.magclonerbase.R.id.plus_advert_button_purchase)?.text = text
        view?.findViewById<MaterialButton>(com.dorvavo.magclonerbase.R.id.plus_advert_button_purchase2)?.text = text
    }

    private fun showBottomSheet() {
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun collapseBottomSheet() {
        behaviour.state = BottomSheetBehavior.STATE_COLLAPSED
    }


}
