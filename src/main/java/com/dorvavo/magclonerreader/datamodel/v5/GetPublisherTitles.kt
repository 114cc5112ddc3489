package com.dorvavo.magclonerreader.datamodel.v5

import com.dorvavo.magclonerreader.datamodel.Magazine

/**
 * Holder of the "more from this publisher" answer.
 */
class GetPublisherTitles {

    /** The publisher's other titles. */
    class GetPublisherTitlesData {
        val PublisherTitlesInfo: ArrayList<Magazine>? = null
    }
}
