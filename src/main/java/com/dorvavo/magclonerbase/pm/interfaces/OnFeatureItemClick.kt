package com.dorvavo.magclonerbase.pm.interfaces

import android.widget.ImageView
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.swagger.client.models.CategoryAppData

/** Store navigation callbacks: open an issue's or a title's store page, or a category. */
interface OnFeatureItemClick {
    fun onIssueClick(issue: Issue, image: ImageView?, from: String)
    fun onMagazineClick(magazine: Magazine, image: ImageView?, showSubs: Boolean, from: String)
    fun onCategoryClick(category: CategoryAppData)
}
