/*
 * A homepage card that advertises the package with a title count and a grid of up to nine covers,
 * and forwards clicks to a card listener. The init block injects dependencies and inflates the
 * layout into this view; setPackage then fills the text and images once. The button and every
 * cover click both call onPositive, so the host only needs to set listener.
 */
package com.dorvavo.pocketmagsplus.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.jfc.component_views.imageloading.ImageLoaderGlide
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ViewModule
import com.dorvavo.magclonerbase.pm.views.PmHomepageCardBase
import com.dorvavo.pocketmagsplus.extensions.lowCoverUrl
import com.dorvavo.pocketmagsplus.extensions.numberRoundedDownTo
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import com.dorvavo.pocketmagsplus.user.PlusUser
import io.swagger.client.models.PackageAppData
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

class PlusHomepageAdvert(context: Context) : FrameLayout(context),
        CoversAdapter.TitleClickListener
{
    // The clicked title is ignored, so a cover tap behaves exactly like the advert button.
    override fun onTitleClick(title: TitleAppData)
    {

        listener?.onPositive()
    }

    // Set by the host; while it is null, clicks do nothing.
    var listener: PmHomepageCardBase.CardListener? = null
    // Makes setPackage populate the card only once, even if it is bound again.
    var packageSet = false
    @Inject lateinit var plusUser: PlusUser

    init
    {
        // The application context must be a BaseApplication, or this cast throws.
        // Injection comes first so plusUser is set before anything else in this view runs.
        (context.applicationContext as BaseApplication).getAppComponent()
                .plusViewComponent(ViewModule(context))
                .inject(this)

        // With attachToRoot true the layout becomes a child of this FrameLayout, so the later
        // findViewById calls on this view find its widgets.
        val view = LayoutInflater.from(context).inflate(R.layout.plus_homepage_advert, this@PlusHomepageAdvert, true)

        view.findViewById<Button>(R.id.plusHomepageAdvertButton).setOnClickListener{
            listener?.onPositive()
        }
    }

    fun setPackage(plusPackage: PackageAppData)
    {
        if (packageSet) return
        packageSet = true

        // numTitles must be non-null here; the count goes through numberRoundedDownTo(50) before
        // being formatted into homepage_advert.
        val roundedTitleCount = plusPackage.numTitles!!.numberRoundedDownTo(50)
        findViewById<TextView>(R.id.plusHomepageAdvertText).apply{
            text = context.getString(R.string.homepage_advert, roundedTitleCount)
        }

        // Shuffling makes which covers appear, and their order, random each time; a null titles
        // list skips all image loading.
        val titles = plusPackage.titles?.sortedBy { it.id }?.shuffled()

        if (titles != null)
        {
            // Slot n takes the title at index n-1, so with four titles slots 5 to 9 get a null
            // URL.
            val imageLoader = ImageLoaderGlide()
            // Up to nine covers are shown; a slot without a title is left empty.
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(0)?.lowCoverUrl(), findViewById(R.id.advert_image_1), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(1)?.lowCoverUrl(), findViewById(R.id.advert_image_2), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(2)?.lowCoverUrl(), findViewById(R.id.advert_image_3), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(3)?.lowCoverUrl(), findViewById(R.id.advert_image_4), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(4)?.lowCoverUrl(), findViewById(R.id.advert_image_5), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(5)?.lowCoverUrl(), findViewById(R.id.advert_image_6), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(6)?.lowCoverUrl(), findViewById(R.id.advert_image_7), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(7)?.lowCoverUrl(), findViewById(R.id.advert_image_8), false)
            imageLoader.loadImage(this@PlusHomepageAdvert, titles.getOrNull(8)?.lowCoverUrl(), findViewById(R.id.advert_image_9), false)
        }
    }
}
