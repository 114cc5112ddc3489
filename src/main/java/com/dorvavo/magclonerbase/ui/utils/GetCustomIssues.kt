package com.dorvavo.magclonerbase.ui.utils

import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.server.ServerDataCustomBuild
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Looks up, off the main thread, the custom-build edition of each custom issue and hands them back on the main thread. */
@Singleton
class GetCustomIssues @Inject constructor(private val serverDataCustomBuild: ServerDataCustomBuild) {

    fun start(issues: ArrayList<Issue>?, callback: (ArrayList<CustomIssue>) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val customIssues = withContext(Dispatchers.IO) {
                ArrayList(issues.orEmpty().filter { it.isCustom || it.isCustomOnly }.mapNotNull { serverDataCustomBuild.getCustomIssue(it, true) })
            }
            callback(customIssues)
        }
    }
}
