package io.swagger.client.models

import java.io.Serializable

/** A store category with its sub-categories. */
class CategoryAppData(
    var id: Int? = null,
    var name: String? = null,
    var categorySlugUrl: String? = null,
    var subCategories: List<SubCategoryAppData>? = null
) : Serializable
