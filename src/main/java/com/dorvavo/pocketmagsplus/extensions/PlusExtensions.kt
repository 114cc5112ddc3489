/*
 * Helpers for the Plus models: whether a subscription counts as active, cover URLs with .bin
 * swapped for .jpg, and rounding down to a step.
 */
package com.dorvavo.pocketmagsplus.extensions

import io.swagger.client.models.IssueAppData
import io.swagger.client.models.TitleAppData
import io.swagger.client.models.UserPackageSubscriptionAppData
import java.util.Date

/**
 * active must be exactly true, so null counts as inactive, while a null expiry date counts as
 * open-ended.
 */
fun UserPackageSubscriptionAppData.isActive(): Boolean =
        active == true && (expiryDate == null || expiryDate!!.after(Date()))

fun TitleAppData.lowCoverUrl(): String = (coverUrl ?: "").replace(".bin", ".jpg")

fun IssueAppData.lowCoverUrl(): String = (coverUrl ?: "").replace(".bin", ".jpg")

/**
 * Subtracts the remainder: 37 with step 10 gives 30, and -37 gives -30 because Kotlin's remainder
 * keeps the sign; step 0 throws.
 */
fun Int.numberRoundedDownTo(step: Int): Int = this - this % step
