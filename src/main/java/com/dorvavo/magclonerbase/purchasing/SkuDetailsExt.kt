package com.dorvavo.magclonerbase.purchasing

import android.content.res.Resources
import com.android.billingclient.api.SkuDetails
import com.dorvavo.magclonerbase.R

private val ISO_PERIOD = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?")
private val PERIOD_PLURALS = intArrayOf(R.plurals.library_period_years, R.plurals.library_period_months, R.plurals.library_period_weeks, R.plurals.library_period_days)
private val PERIOD_NAMES = intArrayOf(R.string.library_period_year, R.string.library_period_month, R.string.library_period_week, R.string.library_period_day)

/** The largest unit of an ISO-8601 period ("P1M") as (unit index, count), or null. */
private fun parsePeriod(period: String?): Pair<Int, Int>? {
    val match = period?.let { ISO_PERIOD.matchEntire(it) } ?: return null
    for (i in 0..3) {
        val count = match.groups[i + 1]?.value?.toIntOrNull() ?: continue
        return Pair(i, count)
    }
    return null
}

/** The free trial as text, e.g. "7 days" from "P7D". */
fun SkuDetails.freeTrialPeriod(resources: Resources): String {
    val (unit, count) = parsePeriod(freeTrialPeriod) ?: return ""
    return resources.getQuantityString(PERIOD_PLURALS[unit], count, count)
}

/** The billing period as text: "month" from "P1M", "3 months" from "P3M". */
fun SkuDetails.getPeriodName(resources: Resources): String {
    val (unit, count) = parsePeriod(subscriptionPeriod) ?: return ""
    return if (count == 1) resources.getString(PERIOD_NAMES[unit]) else resources.getQuantityString(PERIOD_PLURALS[unit], count, count)
}
