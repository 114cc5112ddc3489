/*
 * Shows a magazine's name, its country as an emoji and its cover, and sets the host's toolbar
 * colour and logo. All input arrives in the arguments Bundle built by newInstance, so the same
 * values are there again when the system recreates the fragment. A fragment made without
 * newInstance throws in onViewCreated, either at requireArguments or at the !! on the magazine.
 */
package com.dorvavo.magclonerbase.ui.fragments.titleinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.models.extensions.countryEmoji

/** The title info page: the title's cover, name and country, under the title page's toolbar colour and logo. */
class PmTitleInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pm_title_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // The magazine is required; a missing or non-Magazine entry makes the !! throw.
        val magazine = args.getParcelable<Magazine>(KEY_MAGAZINE)!!
        (activity as? HomeBaseActivity)?.apply {
            // getInt returns 0 if the colour key is absent; the logo URL may be null.
            setToolbar(args.getInt(KEY_TOOLBAR_COLOUR), true, args.getString(KEY_LOGO_URL))
            supportActionBar?.title = magazine.name
        }
        view.findViewById<TextView>(R.id.title_info_name).text = magazine.name
        view.findViewById<TextView>(R.id.title_info_country).text = magazine.countryCode.countryEmoji()
        // Every ".bin" in the low-resolution cover URL becomes ".jpg" before loading.
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(magazine.lowCoverUrl?.replace(".bin", ".jpg")).into(view.findViewById<ImageView>(R.id.title_info_cover))
    }

    companion object {
        private const val KEY_MAGAZINE = "magazine"
        private const val KEY_TOOLBAR_COLOUR = "toolbarcolour"
        private const val KEY_LOGO_URL = "logourl"

        /**
         * The values go into arguments instead of constructor parameters so they survive
         * recreation.
         */
        fun newInstance(magazine: Magazine, toolbarColour: Int, logoUrl: String?): PmTitleInfoFragment =
                PmTitleInfoFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(KEY_MAGAZINE, magazine)
                        putInt(KEY_TOOLBAR_COLOUR, toolbarColour)
                        putString(KEY_LOGO_URL, logoUrl)
                    }
                }
    }
}
