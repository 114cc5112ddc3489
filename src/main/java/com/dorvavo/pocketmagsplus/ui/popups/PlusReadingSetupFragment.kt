/*
 * Shows a dialog with the cover image of one issue. newInstance stores the IssueAppData under
 * ISSUE_KEY in the fragment arguments. Once the view exists, onViewCreated reads the issue back
 * and hands it to loadImage, which has Glide fade the issue's low-resolution cover into the
 * dialog's image view.
 */
package com.dorvavo.pocketmagsplus.ui.popups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorvavo.magclonerbase.R
import com.dorvavo.pocketmagsplus.extensions.lowCoverUrl

import io.swagger.client.models.IssueAppData

class PlusReadingSetupFragment: DialogFragment()
{
    companion object {
        const val ISSUE_KEY = "issue"

        /**
         * Build the dialog only through this method, so that the issue is in the arguments when
         * onViewCreated reads them.
         */
        fun newInstance(issueAppData: IssueAppData): PlusReadingSetupFragment {
            val fragment = PlusReadingSetupFragment()

            val bundle = Bundle()
            bundle.putParcelable(ISSUE_KEY, issueAppData)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(
            com.dorvavo.bakingheaven.R.layout.dialogfragment_plus_reading_setup,
            container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val issue = arguments?.getParcelable<IssueAppData>(ISSUE_KEY)

        // If the fragment has no arguments or no issue under the key, no image is loaded and the
        // image view stays as the layout defines it.
        if(issue != null){
            loadImage(issue)
        }
    }

    /**
     * Glide.with(this) ties the request to this fragment's lifecycle. The layout must contain
     * plus_reading_setup_image, or the !! throws.
     */
    private fun loadImage(issue: IssueAppData) {
        Glide.with(this)
            .load(issue.lowCoverUrl())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(view?.findViewById<ImageView>(R.id.plus_reading_setup_image)!!)
    }
}
