package com.dorvavo.magclonerbase.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/** A small badge showing the edition type (tablet/custom or ePub) on a coloured background. */
class MagazineTypeIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        AppCompatImageView(context, attrs, defStyle) {

    fun setIconDrawable(@DrawableRes res: Int) {
        setImageResource(res)
    }
}
