/*
 * A compound view that inflates a pin-style progress button and shows how much of an issue has
 * been downloaded. Every constructor runs initUi, which injects FileTools through the
 * application's component and then inflates the layout into this view. This means fileTools and
 * the child views are ready before any public method is called.
 */
package com.dorvavo.magclonerbase.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.annotation.ColorInt

import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ViewModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.utils.FileTools

import javax.inject.Inject

class IssuePinProgress: LinearLayout {

    @Inject lateinit var fileTools: FileTools
    lateinit var layoutInflater: LayoutInflater

    constructor(context: Context): super(context) {
        initUi(context)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initUi(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        initUi(context)
    }

    /**
     * The application context must be a BaseApplication; otherwise the cast throws and the view
     * cannot be built.
     */
    private fun initUi(context: Context) {
        ((context.applicationContext as BaseApplication)
                .appComponent
                .plusViewComponent(ViewModule(context))
                ).inject(this)

        layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_issue_progress, this, true)
    }

    /**
     * Reads the percentage directly on the calling thread; a non-null customIssue takes precedence
     * over issue.
     */
    fun getDownloadedAmountSync(issue: Issue, customIssue: CustomIssue?) {
        val percentage: Int
        if (customIssue != null) {
            percentage = fileTools.getCustomIssueDownloaded(customIssue)
        } else {
            percentage = fileTools.getIssueDownloadPercentage(issue)
        }

        findViewById<PinProgressButton>(R.id.progress).setProgress(percentage)
        // The checked state starts at 99 rather than 100: a reported 99 shows as complete, 98 does
        // not.
        findViewById<PinProgressButton>(R.id.progress).setChecked(percentage >= 99)
    }

    // Clicks are handled by the inflated root layout rather than this view.
    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<LinearLayout>(R.id.progress_root).setClickable(true);
        // Passing null clears the root's listener but leaves the root clickable, since it was just
        // marked so.
        findViewById<LinearLayout>(R.id.progress_root).setOnClickListener(listener)
    }

    fun setProgressColour(@ColorInt progressColour: Int) {
        findViewById<PinProgressButton>(R.id.progress).setProgressColour(progressColour)

    }

}
