package com.dorvavo.models.extensions

/** Turns an ISO 3166 alpha-2 code such as "GB" into its flag emoji; null or invalid input gives "". */
fun String?.countryEmoji(): String {
    val code = this?.trim()?.uppercase() ?: return ""
    if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
    val sb = StringBuilder()
    code.forEach { sb.appendCodePoint(0x1F1E6 + (it - 'A')) }
    return sb.toString()
}
