package com.dorvavo.magclonerbase.pm.views

import android.content.Context
import android.widget.FrameLayout

/** Base for homepage promo cards; the listener gets the card's positive action. */
abstract class PmHomepageCardBase(context: Context) : FrameLayout(context) {

    interface CardListener {
        fun onPositive()
    }
}
