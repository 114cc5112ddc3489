/*
 * Reuses the Plus title page inside the advert screen but sends its taps to the enclosing
 * PlusAdvertFragment. An issue tap calls onIssuePress without the issue, and a title tap passes
 * the title to onTitlePress.
 */
package com.dorvavo.pocketmagsplus.ui.advert

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import io.swagger.client.models.IssueAppData
import io.swagger.client.models.TitleAppData

/** A Plus title page previewed inside the advert screen: issue taps offer the subscription instead of reading. */
class PlusTitlePageAdvertFragment : PlusTitlePageFragment() {

    companion object {
        fun newInstance(magazine: Magazine): Fragment {
            val fragment = PlusTitlePageAdvertFragment()
            val bundle = Bundle()
            // Fragment arguments survive recreation, so the magazine travels in the bundle rather
            // than through a constructor.
            bundle.putParcelable("magazine", magazine)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onIssueClick(issue: IssueAppData) {
        (parentFragment as? PlusAdvertFragment)?.onIssuePress()
    }

    override fun onTitleClick(title: TitleAppData) {
        (parentFragment as? PlusAdvertFragment)?.onTitlePress(title)
    }
}
