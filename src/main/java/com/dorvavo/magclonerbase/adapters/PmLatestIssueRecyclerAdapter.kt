/*
 * Shows a horizontal row of latest-issue cards, each with a cover, a name, a download progress pin
 * and a type icon. Card clicks go to the feature-item callback and overflow-button clicks go to
 * the popup callback. Call init before any view holders are created, because listeners are
 * attached when a holder is made. setIssues stores the list, removes hidden issues, and on custom
 * builds loads matching custom issues in the background before refreshing.
 */
package com.dorvavo.magclonerbase.adapters

import android.content.Context
import android.view.ViewGroup
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.adapters.base.BaseIssueCardRecyclerAdapter
import com.dorvavo.magclonerbase.adapters.holders.IssueCardViewHolder
import com.dorvavo.magclonerbase.adapters.interfaces.OnPopupMenuCalled
import com.dorvavo.magclonerbase.pm.interfaces.OnFeatureItemClick
import com.dorvavo.magclonerbase.views.IssuePinProgress
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.utils.DeviceInfo
import com.dorvavo.magclonerreader.utils.MCLog
import java.util.ArrayList

class PmLatestIssueRecyclerAdapter(context: Context?) :
	BaseIssueCardRecyclerAdapter(context) {

	/**
	 * Custom issues are read by the same position as mIssues. They stay null unless a custom build
	 * has loaded them.
	 */
	private var mCustomIssues: ArrayList<CustomIssue>? = null
	private var mOnPopUpMenuCalled: OnPopupMenuCalled? = null
	private var mOnFeatureItemClick: OnFeatureItemClick? = null
	protected var mIssues: ArrayList<Issue>? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueCardViewHolder {
		val view = mLayoutInflater.inflate(R.layout.card_pm_latestissue_item, parent, false)

		val holder = IssueCardViewHolder(view)
		setItemClickListener(holder)
		addPopUpClickListener(holder)
		return holder
	}

	fun init(context: Context, onPopupMenuCalled: OnPopupMenuCalled?, onFeatureItemClick: OnFeatureItemClick?) {
		super.init(context, 0)
		this.mOnPopUpMenuCalled = onPopupMenuCalled
		this.mOnFeatureItemClick = onFeatureItemClick
		setMaxWidth(context.resources.getDimensionPixelSize(R.dimen.pm_home_latest_issues_width))
	}

	private fun addPopUpClickListener(holder: IssueCardViewHolder) {
		// The overflow listener is only attached if a popup callback was already set when the
		// holder was created.
		if (mOnPopUpMenuCalled == null) return
		// adapterPosition is read at click time, so it matches the holder's current row and not
		// the row it was created for.
		holder.overflowButton!!.setOnClickListener { view -> mOnPopUpMenuCalled!!.showPopupMenu(view, holder.adapterPosition) }
	}

	override fun getItemCount(): Int {
		return if (mIssues != null) {
			mIssues!!.size
		} else 0
	}

	fun setIssues(issues: ArrayList<Issue>?) {
		mIssues = issues
		mHiddenItems.removeHiddenIssues(issues)
		// Custom issues are only fetched on custom builds, and the refresh here runs once they
		// arrive.
		if (mDeviceInfo.customBuildVersion != DeviceInfo.CUSTOM_BUILD_VERSION.NONE) {
			mGetCustomIssues.start(mIssues) { customIssues ->
				mCustomIssues = customIssues
				notifyDataSetChanged()
			}
		}
	}

	fun updateDownloadedAmount(position: Int, progress: IssuePinProgress?) {
		MCLog.v(TAG, "Updating download status for position $position")
		getDownloadedAmountSync(position, progress)
	}

	private fun getDownloadedAmountSync(position: Int, pin: IssuePinProgress?) {
		MCLog.v(TAG, "Getting download amount for position $position")
		// A position past the end of either list gives null for that entry. For example, with 3
		// custom issues and position 5, customIssue is null.
		val issue = if (mIssues != null && mIssues!!.size > position) {
			mIssues!![position]
		} else {
			null
		}
		val customIssue = if (mCustomIssues != null && mCustomIssues!!.size > position) {
			mCustomIssues!![position]
		} else {
			null
		}
		pin!!.getDownloadedAmountSync(issue!!, customIssue)
	}

	private fun setItemClickListener(holder: IssueCardViewHolder) {
		holder.view.setOnClickListener { v ->
			val issues = mIssues!!
			// Ignores clicks while the holder has no position (-1) or when its position is past
			// the end of a list that has since shrunk.
			if (issues.size > holder.adapterPosition && holder.adapterPosition > -1) {
				mOnFeatureItemClick!!.onIssueClick(issues[holder.adapterPosition], holder.image, "latest_issues")
			}
		}
	}

	override fun onBindViewHolder(holder: IssueCardViewHolder, position: Int) {
		val issue = mIssues!![position]
		if (holder.tag != issue.id) {// Skip rebinding when the holder already shows this issue.
			holder.imageContainer = setImage(issue.lowCoverUrl, holder.imageContainer, holder.image)
			holder.name!!.text = issue.name
			getDownloadedAmountSync(position, holder.issueProgress)
			setMagazineTypeIcon(holder, issue.hasEPub, issue.isCustom)
			// The tag is set only after binding finishes, so the next bind of the same issue into
			// this holder is skipped.
			holder.tag = issue.id
		}
	}

	companion object {
		private const val TAG = "PmLatestIssueRecyclerAdapter"
	}
}
