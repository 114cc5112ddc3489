package com.dorvavo.stubs.server

import com.google.gson.Gson
import java.io.File

/** Rows of the stand-in store's data file (stubs/data/store.json), read by Gson; absent fields keep these defaults. */
class StoreData {
    var categories: List<CategoryRow> = emptyList()
    var publishers: List<PublisherRow> = emptyList()
    var titles: List<TitleRow> = emptyList()
    var issues: List<IssueRow> = emptyList()
    var plusPackages: List<PlusPackageRow> = emptyList()
    var gdpr: GdprRows = GdprRows()
    var vouchers: List<VoucherRow> = emptyList()
    var printSubscribers: List<PrintSubscriberRow> = emptyList()
    var pages: Map<String, String> = emptyMap()
    var users: List<UserRow> = emptyList()

    companion object {
        fun load(file: File): StoreData = file.reader().use { Gson().fromJson(it, StoreData::class.java) }
    }
}

class CategoryRow {
    var id = 0
    var name = ""
    var subCategories: List<SubCategoryRow> = emptyList()
}

class SubCategoryRow {
    var id = 0
    var name = ""
}

class PublisherRow {
    var id = 0
    var name = ""
}

class TitleRow {
    var id = 0
    var guid = ""
    var name = ""
    var publisherId = 0
    var categoryId = 0
    var colour = "#808080"
    var countryCode = "GB"
    var description = ""
    var frequency = 12
    var allowSearch = true
    var printSubscriptions = false
    var offers: List<OfferRow> = emptyList()
    var layout: LayoutRow = LayoutRow()
}

class OfferRow {
    var sku = ""
    var months = 0
}

class LayoutRow {
    var showFeaturedArticles = false
    var specialSection = false
    var showMoreFromUs = false
    var forceApiLogin = false
    var showRestore = false
    var showVoucher = false
    var showWelcomeScreen = false
}

class IssueRow {
    var id = 0
    var titleId = 0
    var name = ""
    var synopsis = ""
    var releasedDaysAgo = 0
    var pages = 0
    var sku: String? = null
    var free = false
    var special = false
    var custom = false
    var customOnly = false
    var epub = false
    var articles: List<ArticleRow> = emptyList()
}

class ArticleRow {
    var title = ""
    var body = ""
}

class PlusPackageRow {
    var id = 0
    var name = ""
    var googleSku = ""
    var titleIds: List<Int> = emptyList()
}

class GdprRows {
    var terms: GdprItemRow = GdprItemRow()
    var marketing: GdprItemRow = GdprItemRow()
    /** Its description and label hold one %s, the publisher's name. */
    var titleMarketing: GdprItemRow = GdprItemRow()
}

class GdprItemRow {
    var eventId = 0
    var shortText = ""
    var description = ""
    var label = ""
}

/** A gift code good for one issue, once. */
class VoucherRow {
    var code = ""
    var issueId = 0
}

class PrintSubscriberRow {
    var titleId = 0
    var number = ""
    var postcode = ""
}

class UserRow {
    var guid = ""
    var ownedIssueIds: List<Int> = emptyList()
    var printTitleIds: List<Int> = emptyList()
    var subscriptions: List<UserSubscriptionRow> = emptyList()
    var plus: List<UserPlusRow> = emptyList()
    var consents: List<ConsentRow> = emptyList()
}

class UserSubscriptionRow {
    var titleId = 0
    var startDaysAgo = 0
    var endsInDays = 0
    var credits = 0
}

class UserPlusRow {
    var packageId = 0
    /** Negative when the Plus subscription has lapsed. */
    var expiresInDays = 0
}

class ConsentRow {
    var eventId = 0
    var titleGuid: String? = null
    var accepted = false
}
