package com.dorvavo.magclonerbase.purchasing

import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Compares a subscription plan with buying its issues one by one, from the store prices shown to
 * the user (humanPrice) and the number of issues the plan delivers.
 */
class SubscriptionPricing @Inject constructor() {

    /** Percent saved against single issues, or 0 when a price is not known yet. */
    fun getSavingPercent(sub: SubsInfoAppData, issue: Issue?, frequency: Int): Int {
        val issuePrice = parsePrice(issue?.humanPrice) ?: return 0
        val subPrice = parsePrice(sub.humanPrice) ?: return 0
        val count = sub.getNumberOfIssues(frequency)
        if (count <= 0 || issuePrice <= 0.0) return 0
        return maxOf(0, ((1.0 - subPrice / (count * issuePrice)) * 100).roundToInt())
    }

    /** The plan's price per issue in the plan's own price format, e.g. "£2.50" from "£30.00" for 12 issues. */
    fun getPricePerIssueHuman(sub: SubsInfoAppData, issue: Issue, frequency: Int): String? {
        val human = sub.humanPrice ?: return null
        val subPrice = parsePrice(human) ?: return null
        val count = sub.getNumberOfIssues(frequency)
        if (count <= 0) return null
        return NUMBER.replaceFirst(human, String.format(Locale.US, "%.2f", subPrice / count))
    }

    private fun parsePrice(human: String?): Double? {
        val number = human?.let { NUMBER.find(it) }?.value ?: return null
        return number.replace(',', '.').toDoubleOrNull()
    }

    companion object {
        private val NUMBER = Regex("[0-9]+([.,][0-9]+)?")
    }
}
