/*
 * Gives issue cover-card adapters their shared view work. A subclass is built with a context,
 * which sets the inflater only when it is non-null, and must then have init called to set the
 * placeholder and inject HiddenItems, DeviceInfo and GetCustomIssues. setMagazineTypeIcon reads
 * the injected DeviceInfo, so it fails if init has not run. While binding, a subclass passes the
 * holder's stored Glide target to setImage and keeps the target it returns. setMaxWidth caps each
 * card's width when the card is attached to the window.
 */
package com.dorvavo.magclonerbase.adapters.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ViewModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.adapters.holders.IssueCardViewHolder
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.utils.GetCustomIssues
import com.dorvavo.magclonerreader.utils.DeviceInfo
import javax.inject.Inject

/** Shared base of issue cover-card adapters: inflating, width cap, cover loading and the edition-type icon. */
abstract class BaseIssueCardRecyclerAdapter(context: Context?) : RecyclerView.Adapter<IssueCardViewHolder>() {

    protected lateinit var mLayoutInflater: LayoutInflater
    @Inject lateinit var mHiddenItems: HiddenItems
    @Inject lateinit var mDeviceInfo: DeviceInfo
    @Inject lateinit var mGetCustomIssues: GetCustomIssues
    private var placeholder = 0
    private var maxWidth = 0

    init {
        // With a null context the inflater stays unset until init runs.
        if (context != null) mLayoutInflater = LayoutInflater.from(context)
    }

    /** Injects the helpers; [placeholder] is the drawable shown while a cover loads (0 for none). */
    fun init(context: Context, placeholder: Int) {
        mLayoutInflater = LayoutInflater.from(context)
        this.placeholder = placeholder
        (context.applicationContext as BaseApplication).appComponent
                .plusViewComponent(ViewModule(context)).inject(this)
    }

    fun setMaxWidth(px: Int) {
        maxWidth = px
    }

    override fun onViewAttachedToWindow(holder: IssueCardViewHolder) {
        val params = holder.itemView.layoutParams
        // A negative width is MATCH_PARENT or WRAP_CONTENT, and it is capped too: with maxWidth
        // 300, widths -2 and 400 both become 300, while 250 stays; a maxWidth of 0 leaves every
        // width alone.
        if (maxWidth > 0 && (params.width < 0 || params.width > maxWidth)) {
            params.width = maxWidth
        }
    }

    /** Loads a cover, cancelling the holder's earlier request; returns the new request. */
    protected fun setImage(url: String?, container: Target<Drawable>?, image: ImageView?): Target<Drawable>? {
        if (image == null) return container
        val glide = Glide.with(image)
        // Clearing the earlier target stops a recycled holder's old request from putting its cover
        // on the new issue.
        if (container != null) glide.clear(container)
        var request = glide.load(url)
        if (placeholder != 0) request = request.placeholder(placeholder)
        return request.into(image)
    }

    protected fun setMagazineTypeIcon(holder: IssueCardViewHolder, hasEPub: Boolean, isCustom: Boolean) {
        val icon = holder.typeIcon ?: return
        val allowCustom = mDeviceInfo.customBuildVersion != DeviceInfo.CUSTOM_BUILD_VERSION.NONE
        // The custom-build badge wins over the ePub badge, but only on builds whose
        // customBuildVersion is not NONE; on other builds isCustom is ignored.
        if (allowCustom && isCustom) {
            icon.visibility = View.VISIBLE
            icon.setIconDrawable(R.drawable.ic_tablet_android)
        } else if (hasEPub) {
            icon.visibility = View.VISIBLE
            icon.setIconDrawable(R.drawable.ic_epub_icon)
        } else {
            icon.visibility = View.GONE
        }
    }
}
