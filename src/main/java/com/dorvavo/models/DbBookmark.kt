/*
 * A bookmark record that pairs a title and issue with a page number and a name.
 */
package com.dorvavo.models

class DbBookmark(
        val titleGuid: String,

        val titleName: String,

        val issueGuid: String,

        val issueName: String,

        val issueUrl: String,

        val page: Int,

        val name: String
)
