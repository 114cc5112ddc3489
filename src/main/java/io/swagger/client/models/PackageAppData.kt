package io.swagger.client.models

/** A Plus package: its titles and the store product that sells it. */
class PackageAppData(
    var id: Int? = null,
    var name: String? = null,
    var numTitles: Int? = null,
    var googleSku: String? = null,
    var titles: List<TitleAppData>? = null
)
