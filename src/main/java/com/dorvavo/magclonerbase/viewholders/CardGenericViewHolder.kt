/*
 * Binds one shared card layout for store issues, title-page issues, library issues and magazines,
 * and store magazines, and toggles selection. Each bind loads the low-resolution cover and sets
 * text and visibility only for the views its mode uses. Views a bind leaves alone keep whatever an
 * earlier bind of this holder set. Owned issues show the download progress pin and overflow
 * button; unowned ones show a type icon chosen by setMagazineType. Only the library binds set the
 * layer type, which decides whether the card is desaturated.
 */
package com.dorvavo.magclonerbase.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView

import com.jfc.component_views.viewholders.BaseViewHolder
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.pm.views.ImageViewCropBottom
import com.dorvavo.magclonerbase.views.IssuePinProgress
import com.dorvavo.magclonerbase.views.MagazineTypeIcon
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.models.extensions.countryEmoji

class CardGenericViewHolder(itemView: View):BaseViewHolder(itemView){

    /**
     * In the store issue card, the primary line is titleName and the secondary line is the issue
     * name. The country code is shown as an emoji.
     */
    fun bindStore(issue:Issue, allowCustom:Boolean){
        loadImage(issue.lowCoverUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_imageview_main))
        itemView.findViewById<TextView>(R.id.card_textview_primary).text = issue.titleName
        itemView.findViewById<TextView>(R.id.card_textview_secondary).text = issue.name
        itemView.findViewById<TextView>(R.id.card_textview_country).text = issue.countryCode.countryEmoji()
        itemView.findViewById<ImageView>(R.id.card_selected_image).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.card_linearlayout_details).visibility = View.VISIBLE
        if (issue.isOwned){
            //Owned
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.GONE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.VISIBLE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).getDownloadedAmountSync(issue, null)
        }else{
            //Not owned
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.VISIBLE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.GONE
            // setMagazineType has the final say on the type icon and hides it again when there is
            // no icon to show, so the VISIBLE above is provisional.
            setMagazineType(allowCustom,issue)
        }
    }

    /**
     * The title-page variant shows the issue name as the primary line and hides the country. It
     * tints the progress pin or the type icon with colour.
     */
    fun bindStoreTitlePage(issue:Issue, allowCustom: Boolean, @ColorInt colour:Int){
        loadImage(issue.lowCoverUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_imageview_main))
        itemView.findViewById<TextView>(R.id.card_textview_primary).text = issue.name
        itemView.findViewById<TextView>(R.id.card_textview_country).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.card_selected_image).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.card_linearlayout_details).visibility = View.VISIBLE
        if (issue.isOwned){
            //Owned
            itemView.findViewById<TextView>(R.id.card_textview_secondary).visibility = View.GONE
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.GONE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.VISIBLE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).setProgressColour(colour)
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).getDownloadedAmountSync(issue, null)
        }else {
            //Not owned
            itemView.findViewById<TextView>(R.id.card_textview_secondary).text = issue.humanPrice
            itemView.findViewById<TextView>(R.id.card_textview_secondary).visibility = View.VISIBLE
            itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.GONE
            // The background colour is set even when setMagazineType then hides the icon.
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).setBackgroundColor(colour)
            setMagazineType(allowCustom, issue)
        }
    }

    /**
     * The library issue card uses the owned layout for every issue: progress pin and overflow are
     * shown, while the type icon and country are hidden, whatever isOwned says.
     */
    fun bindLibrary(issue:Issue, @ColorInt colour: Int, hiddenItems:HiddenItems){
        loadImage(issue.lowCoverUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_imageview_main))
        itemView.findViewById<TextView>(R.id.card_textview_primary).text = issue.titleName
        itemView.findViewById<TextView>(R.id.card_textview_secondary).text = issue.name
        itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.card_linearlayout_details).visibility = View.VISIBLE
        itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.card_textview_country).visibility = View.GONE

        itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.GONE
        itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).getDownloadedAmountSync(issue, null)
        itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).setProgressColour(colour)
        // Hidden issues are drawn desaturated
        if (hiddenItems.isIssueHidden(issue)){
            itemView.setLayerType(View.LAYER_TYPE_HARDWARE,imageLoader.desaturatePaint)
        }else{
            // A NONE layer with no paint clears any desaturation left by an earlier bind of this
            // holder.
            itemView.setLayerType(View.LAYER_TYPE_NONE,null)
        }
    }

    /**
     * Custom comes before ePub. A custom issue that also has ePub shows the tablet icon when
     * allowCustom is true and the ePub icon when it is false. With neither, the icon is hidden.
     */
    private fun setMagazineType(allowCustom:Boolean, issue:Issue){
        if (allowCustom && issue.isCustom){
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.VISIBLE
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).setIconDrawable(R.drawable.ic_tablet_android)
        }else if (issue.hasEPub){
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.VISIBLE
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).setIconDrawable(R.drawable.ic_epub_icon)
        }else{
            itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.GONE
        }
    }

    /**
     * The store binds hide the check image, so setIsSelected must run after binding for a selected
     * card to show it. It also sets the selected state on the card root.
     */
    fun setIsSelected(isSelected:Boolean){
        itemView.findViewById<CardView>(R.id.card_root).isSelected = isSelected
        itemView.findViewById<ImageView>(R.id.card_selected_image).visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    /**
     * The magazine library card clears the secondary text to an empty string and hides the
     * progress pin.
     */
    fun bindLibrary(magazine:Magazine, hiddenItems: HiddenItems){
        loadImage(magazine.lowCoverUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_imageview_main))
        itemView.findViewById<TextView>(R.id.card_textview_primary).text = magazine.name
        itemView.findViewById<TextView>(R.id.card_textview_country).visibility = View.GONE
        itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.VISIBLE
        itemView.findViewById<MagazineTypeIcon>(R.id.card_magazine_type).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.card_textview_secondary).text = ""
        itemView.findViewById<IssuePinProgress>(R.id.card_issue_progress).visibility = View.GONE
        if (hiddenItems.isMagazineHidden(magazine)){
            itemView.setLayerType(View.LAYER_TYPE_HARDWARE,imageLoader.desaturatePaint)
        }else{
            itemView.setLayerType(View.LAYER_TYPE_NONE,null)
        }
    }

    /**
     * With showRanking, the index is prefixed as given: index 3 and name "Harbour" give "3.
     * Harbour". The caller passes the number to display; the default of 0 only appears if ranking
     * is on.
     */
    fun bindStore(magazine:Magazine, showRanking: Boolean=false, index:Int = 0){
        loadImage(magazine.lowCoverUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_imageview_main))
        if (showRanking){
            itemView.findViewById<TextView>(R.id.card_textview_primary).text = "$index. ${magazine.name}"
        }else {
            itemView.findViewById<TextView>(R.id.card_textview_primary).text = magazine.name
        }
        itemView.findViewById<TextView>(R.id.card_textview_country).text = magazine.countryCode.countryEmoji()
        itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).visibility = View.GONE
        // Hides the details row that the issue binds make visible.
        itemView.findViewById<LinearLayout>(R.id.card_linearlayout_details).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.card_selected_image).visibility = View.GONE
    }
}
