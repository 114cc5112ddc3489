/*
 * Lists every issue that has a ReadIssue row in Realm and some downloaded content, one row per
 * issue, each with a delete button. onCreate injects the dependencies, makes a bare RecyclerView
 * the whole screen and calls showDownloads. A delete removes the issue's files and its ReadIssue
 * rows, then showDownloads rebuilds the list with a new adapter.
 */
package com.dorvavo.pocketmagsplus.ui.managedownloads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.pocketmagsplus.model.ReadIssue
import com.google.gson.Gson
import io.realm.Realm
import javax.inject.Inject

/** Lists the downloaded Plus issues; each can be deleted from the device. */
class PlusManageDownloadsActivity : AppCompatActivity() {

    companion object {
        fun show(context: Context) {
            context.startActivity(Intent(context, PlusManageDownloadsActivity::class.java))
        }
    }

    @Inject lateinit var gson: Gson
    @Inject lateinit var fileTools: FileTools

    private lateinit var recyclerView: RecyclerView

    /**
     * Injection has to run before showDownloads, because showDownloads reads the lateinit gson and
     * fileTools, and these throw if read before they are set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
        setTitle(R.string.plus_manage_downloads)
        recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        setContentView(recyclerView)
        showDownloads()
    }

    /**
     * Each call opens and closes its own Realm instance. The rows are turned into Issue objects
     * and filtered before realm.close(), so the adapter gets a plain List rather than the live
     * query result. An issue whose download percentage is 0 is left out even though its row
     * remains.
     */
    private fun showDownloads() {
        val realm = Realm.getDefaultInstance()
        val issues = realm.where(ReadIssue::class.java).findAll()
                .map { it.getIssueData(gson, it.readDate) }
                .filter { fileTools.getIssueDownloadPercentage(it) > 0 }
        realm.close()
        recyclerView.adapter = DownloadsAdapter(issues)
    }

    /**
     * The files go first, then every ReadIssue with the same issueId in one transaction. After
     * that the reload finds no row for the issue, so the issue leaves the list.
     */
    private fun delete(issue: Issue) {
        fileTools.deleteIssue(issue)
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r -> r.where(ReadIssue::class.java).equalTo("issueId", issue.id).findAll().deleteAllFromRealm() }
        realm.close()
        showDownloads()
    }

    /**
     * The adapter is inner so the delete listener can call the activity's delete. It never changes
     * its list; each reload replaces the whole adapter.
     */
    private inner class DownloadsAdapter(private val issues: List<Issue>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.plus_download_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val issue = issues[position]
            holder.itemView.findViewById<TextView>(R.id.plus_download_name).text = issue.name
            holder.itemView.findViewById<Button>(R.id.plus_download_delete).setOnClickListener { delete(issue) }
        }

        override fun getItemCount(): Int = issues.size
    }
}
