/*
 * Shows the Plus issues stored as read in Realm as a cover grid and opens one for reading when
 * tapped. The list is rebuilt from Realm on every resume, so issues read elsewhere appear when the
 * user returns. A tap checks the locally stored subscription state before starting the reader.
 */
package com.dorvavo.pocketmagsplus.ui.library

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.model.ReadIssue
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import com.dorvavo.pocketmagsplus.ui.base.BasePlusFragment
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter
import com.dorvavo.pocketmagsplus.user.PlusUser
import com.google.gson.Gson
import io.realm.Realm
import javax.inject.Inject

/** My library tab: the Plus issues the user has read, most recent first. */
class PlusLibraryFragment : BasePlusFragment() {

    @Inject lateinit var gson: Gson
    @Inject lateinit var plusUser: PlusUser

    override fun onInject() {
        (requireActivity().application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(activity))
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        // Three columns, the same SPAN_COUNT the other Plus grids use.
        recyclerView.layoutManager = GridLayoutManager(inflater.context, BasePlusRecyclerPresenter.SPAN_COUNT)
        return recyclerView
    }

    override fun onResume() {
        super.onResume()
        val realm = Realm.getDefaultInstance()
        // The sort and the conversion through getIssueData run before close, because Realm rows
        // cannot be read after their instance closes.
        val issues = realm.where(ReadIssue::class.java).equalTo("packageId", PocketmagsPlus.PACKAGE_ID).findAll()
                .sortedByDescending { it.readDate }
                .map { it.getIssueData(gson, it.readDate) }
        realm.close()
        (view as RecyclerView).adapter = CoversAdapter(issues, { it.lowCoverUrl.replace(".bin", ".jpg") }, { it.name }, { read(it) })
    }

    private fun read(issue: Issue) {
        // Only the locally stored status is checked here, and no server call is made before
        // reading starts.
        if (!plusUser.isActive()) {
            Toast.makeText(activity, R.string.plus_error_not_subscribed, Toast.LENGTH_SHORT).show()
            return
        }
        getStartReadMagazineUtil().StartReadMagazine(issue, null, Color.BLACK)
    }
}
