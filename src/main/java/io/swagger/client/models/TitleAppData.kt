package io.swagger.client.models

/** A title of a Plus package, as the Plus API returns it. */
class TitleAppData(
    var id: Int? = null,
    var titleId: Long? = null,
    var titleGuid: String? = null,
    var name: String? = null,
    var coverUrl: String? = null,
    var plusLogoUrl: String? = null,
    var categoryId: Int? = null
)
