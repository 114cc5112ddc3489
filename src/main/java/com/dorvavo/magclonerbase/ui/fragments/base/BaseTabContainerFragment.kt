package com.dorvavo.magclonerbase.ui.fragments.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.google.android.material.tabs.TabLayout

/** Tabs over a ViewPager of child fragments, with the container's title in the shell's own toolbar. */
abstract class BaseTabContainerFragment : BaseFragment() {

    abstract fun getAdapter(): FragmentStatePagerAdapter

    abstract fun getTitle(): String

    /** Pages kept alive on each side of the shown one. */
    abstract fun getLimit(): Int

    /**
     * Made once per container: its pages live on in the child fragment manager while the view is recreated (on a
     * revisit from the back stack), and the same adapter hands those pages back instead of adding a second set.
     */
    private val pagerAdapter by lazy { getAdapter() }

    override fun onInject() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_tab_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(R.id.tab_container_pager)
        pager.adapter = pagerAdapter
        pager.offscreenPageLimit = getLimit()
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        (activity as? HomeBaseActivity)?.setShellToolbar()
        baseActivityOrNull?.supportActionBar?.title = getTitle()
    }
}
