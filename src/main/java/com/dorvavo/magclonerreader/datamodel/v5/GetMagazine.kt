package com.dorvavo.magclonerreader.datamodel.v5

import com.dorvavo.magclonerreader.datamodel.Magazine

/**
 * One title looked up by the server, wrapped with a success flag.
 */
class GetMagazine {
    val success: Boolean = false
    val value: Magazine? = null
}
