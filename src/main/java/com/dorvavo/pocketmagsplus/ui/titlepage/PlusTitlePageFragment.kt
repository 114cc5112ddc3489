/*
 * Shows the title page of one magazine, with its issues laid out in a grid by
 * PlusTitlePagePresenter and a favourite toggle in the options menu. newInstance puts the Magazine
 * into the arguments. onViewCreated attaches the presenter, gives it the magazine and starts it.
 * The presenter then calls back through the View methods here: setAdapter, setIsFavourite and
 * setTitle. Clicking an issue goes through PocketmagsPlus.readIssue, which either opens the reader
 * or reports an error. Clicking a title passes a new Magazine to the host activity when that
 * activity implements PmPlusCallback.
 */
package com.dorvavo.pocketmagsplus.ui.titlepage

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerFragment
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter

import io.swagger.client.models.IssueAppData
import io.swagger.client.models.TitleAppData

import javax.inject.Inject

open class PlusTitlePageFragment :
    BasePlusRecyclerFragment(), PlusTitlePagePresenter.View
{
    companion object
    {
        // The "magazine" key must match the key read in onViewCreated.
        fun newInstance(magazine: Magazine): PlusTitlePageFragment
        {
            val fragment = PlusTitlePageFragment()
            val bundle = Bundle()
            bundle.putParcelable("magazine", magazine)
            fragment.arguments = bundle
            return (fragment)
        }
    }

    // This stays null until onCreateOptionsMenu runs. Calling setIsFavourite before then has no
    // visible effect.
    private var menuFavourite: MenuItem? = null

    @Inject
    lateinit var presenter: PlusTitlePagePresenter

    @Inject
    lateinit var pocketmagsPlus: PocketmagsPlus

    // The base recycler fragment reaches the injected presenter through this property.
    override val recyclerPresenter: BasePlusRecyclerPresenter<*> get()
    {
        return presenter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.plus_title, menu)
        menuFavourite = menu.findItem(R.id.plus_favourite)
    }

    // Fills the @Inject fields from the application's plus activity component. It needs an
    // attached activity, because activity!! throws otherwise.
    override fun onInject()
    {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(
            ActivityModule(activity)
        ).inject(this)
    }

    override fun onIssueClick(issue: IssueAppData)
    {
        // The activity is captured once, so the error callback shows its toast against this same
        // activity. If the fragment is detached, the click is ignored.
        val activity = activity
        if (activity != null)
        {
            pocketmagsPlus.readIssue(
                issue,
                object : PocketmagsPlus.IssueReadCallback
                {
                    override fun readIssue(issue: Issue)
                    {
                        // The reader opens with a black background colour, and the second argument
                        // is null.
                        getStartReadMagazineUtil().StartReadMagazine(issue, null, Color.BLACK)
                    }

                    override fun showError(error: Int)
                    {
                        // Here error is a string resource id, so this uses the resource-id
                        // overload of Toast.makeText.
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                    }

                },
                activity
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The favourite item is handled here. Any other item falls through to the base class.
        if (item.itemId == R.id.plus_favourite)
        {
            presenter.toggleFavourite()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh()
    {
        // Reloads the issues through the presenter.
        presenter.getIssues(false)
    }

    override fun onTitleClick(title: TitleAppData)
    {
        (activity as? PmPlusCallback)?.loadPmPlusTitle(Magazine(title), true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // This lets the fragment receive onCreateOptionsMenu, and that call is what sets
        // menuFavourite.
        setHasOptionsMenu(true)

        val magazine = arguments?.getParcelable<Magazine>("magazine")

        presenter.attachView(this)
        // The !! throws if the fragment was not created through newInstance. The magazine must be
        // set before start().
        presenter.setMagazine(magazine!!)
        presenter.start()

        // The toolbar logo changes only when the magazine has a non-empty plusLogoUrl.
        if (!magazine.plusLogoUrl.isNullOrEmpty())
        {
            setToolbarLogoUrl(magazine.plusLogoUrl)
        }


    }

    // The span count and span sizes come from the presenter. For example, with a span count of 3,
    // an item whose span size is 3 fills a whole row, and an item whose span size is 1 takes a
    // third of it.
    override fun setAdapter(adapter: RecyclerView.Adapter<*>)
    {
        initUi()

        val gridLayoutManager = GridLayoutManager(context, presenter.getSpanCount())
        gridLayoutManager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup()
            {
                override fun getSpanSize(position: Int): Int
                {
                    return presenter.getSpanSize(position)
                }
            }
        // Each setAdapter call installs a fresh GridLayoutManager, adds an 8-unit offset
        // decoration and then attaches the adapter.
        requireView().findViewById<RecyclerView>(com.dorvavo.magclonerbase.R.id.recycler_view).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(com.dorvavo.magclonerbase.R.id.recycler_view).addItemDecoration(
            ItemOffsetDecoration(8)
        )
        requireView().findViewById<RecyclerView>(com.dorvavo.magclonerbase.R.id.recycler_view).adapter = adapter
    }

    override fun setIsFavourite(favourite: Boolean)
    {
        // The icon shows the favourite state that the presenter reports.
        menuFavourite?.setIcon(if (favourite) R.drawable.plus_favouite_on else R.drawable.plus_favourite_off)
    }

    override fun setTitle(name: String?)
    {
        // When the name is null, the action bar keeps its current title. The title is also left
        // unchanged when the host is not a BaseActivity.
        if (name != null)
        {
            (activity as? BaseActivity)?.supportActionBar?.title = name
        }
    }
}
