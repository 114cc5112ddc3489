package io.swagger.client.models

import java.io.Serializable

/** A sub-category of a store category. */
class SubCategoryAppData(
    var id: Int? = null,
    var name: String? = null,
    var categoryId: Int? = null
) : Serializable
