/*
 * Saves a read issue as a Realm record: the full Issue is stored as JSON text, and its package,
 * title and issue ids are copied into separate fields, with package and title indexed.
 */
package com.dorvavo.pocketmagsplus.model

import com.google.gson.Gson
import com.dorvavo.magclonerreader.datamodel.Issue
import io.realm.RealmModel
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ReadIssue : RealmModel{


    @PrimaryKey var key: String = ""


    @Index var packageId: Int = 0
    var issueId: Int = 0
    var issueData: String = ""
    @Index var titleId: Int = 0
    var readDate: Long = 0

    constructor()


    constructor(packageId: Int, issue: Issue, readTime: Long, gson: Gson){
        this.packageId = packageId
        this.issueId = issue.id
        this.issueData = gson.toJson(issue)
        this.titleId = issue.titleId
        this.readDate = readTime
        // The key is only the issue id, so the same issue read under two package ids gets the same
        // primary key.
        this.key = issueId.toString()
    }






    fun getIssueData(gson: Gson, lastReadTime: Long): Issue {
        // The stored readDate is ignored here; the caller's lastReadTime replaces whatever the
        // decoded JSON held.
        val issue = gson.fromJson(issueData, Issue::class.java)
        issue.lastReadTime = lastReadTime
        return issue
    }
}
