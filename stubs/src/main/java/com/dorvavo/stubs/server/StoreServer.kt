package com.dorvavo.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the maker's store API server, which can't be had: answers on localhost every endpoint
 * that the app's Retrofit services and Volley requests call (see [routes]) from the rows of [dataFile],
 * keeping what users change (consents, credits spent, Plus reads) in memory. Store receipts can't be checked here, so no
 * purchase is ever granted.
 */
class StoreServer(private val dataFile: File = File("stubs/data/store.json")) {

    private class Call(val params: Map<String, String>, val query: Map<String, List<String>>, val body: String, val base: String) {
        fun q(name: String): String? = query[name]?.firstOrNull()
        fun all(name: String): List<String> = query[name] ?: emptyList()
        fun int(name: String): Int? = params[name]?.toIntOrNull()
    }

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private class Route(val method: String, pattern: String, val handle: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(pattern.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) })
    }

    private class Consent(val eventId: Int, val titleGuid: String?, val accepted: Boolean)

    private class UserState(row: UserRow) {
        val guid = row.guid
        val owned = row.ownedIssueIds.toMutableSet()
        val printTitleIds = row.printTitleIds.toMutableSet()
        val subscriptions = row.subscriptions
        val credits = row.subscriptions.associate { it.titleId to it.credits }.toMutableMap()
        /** Data rows only tell of lapsed Plus subscriptions: no row grants an active one, only [grantPlus] does. */
        val plus = row.plus.filter { it.expiresInDays < 0 }.toMutableList()
        val consents = row.consents.map { Consent(it.eventId, it.titleGuid, it.accepted) }.toMutableList()
    }

    private val gson = GsonBuilder().create()
    private lateinit var data: StoreData
    private lateinit var users: Map<String, UserState>
    private val plusReads = HashMap<Int, MutableSet<Int>>()
    private val usedVouchers = HashSet<String>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(port: Int = 8089) {
        data = StoreData.load(dataFile)
        users = data.users.associate { it.guid to UserState(it) }
        plusReads.clear()
        usedVouchers.clear()
        val pool = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(port), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(pool)
            start()
        }
        executor = pool
    }

    /** For a test's own call only (nothing in the app or the routes calls it): gives the user an active Plus for [days] days. */
    fun grantPlus(userGuid: String, packageId: Int, days: Int) = synchronized(this) {
        users.getValue(userGuid).plus.add(UserPlusRow().also { it.packageId = packageId; it.expiresInDays = days })
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private val routes = listOf(
            // Plus
            Route("GET", "api/plus/packages/{packageId}/status") { plusStatus(it) },
            Route("GET", "api/plus/categories") { json(data.categories.map(::categoryAppData)) },
            Route("GET", "api/plus/packages/{packageId}") { c -> withPackage(c) { packageAppData(it, c.base) } },
            Route("GET", "api/plus/packages/{packageId}/issues") { c ->
                withPackage(c) { p -> p.titleIds.mapNotNull { id -> issuesOf(id).firstOrNull() }.sortedBy { it.releasedDaysAgo }.map { issueAppData(it, c.base) } }
            },
            Route("GET", "api/plus/packages/{packageId}/titles/{titleId}/issues") { c ->
                withPackage(c) { p -> if (c.int("titleId") in p.titleIds) issuesOf(c.int("titleId")!!).map { issueAppData(it, c.base) } else null }
            },
            Route("POST", "api/plus/packages/{packageId}/reads") { c ->
                withPackage(c) { p ->
                    val ids = c.all("issueIds").mapNotNull { it.toIntOrNull() }.filter { id -> issue(id)?.titleId in p.titleIds }
                    synchronized(plusReads) { plusReads.getOrPut(p.id) { HashSet() }.addAll(ids) }
                    Unit
                }
            },
            Route("POST", "api/plus/packages/{packageId}/purchases") { plusStatus(it) },
            // Search
            Route("GET", "api/search") { c ->
                val text = c.q("query") ?: ""
                val page = maxOf(c.q("page")?.toIntOrNull() ?: 1, 1)
                json(data.titles.filter { it.name.contains(text, true) }.sortedBy { it.name }
                        .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { magazine(it, c.base) })
            },
            // Store API (Retrofit)
            Route("GET", "api/issues/featuredarticles") { c ->
                issue(c.q("issueId")?.toIntOrNull())?.let { i -> json(i.articles.map { mapOf("title" to it.title, "body" to it.body) }) } ?: notFound()
            },
            Route("GET", "api/titles/{titleGuid}/morefrompublisher") { c ->
                withTitle(c) { t -> mapOf("PublisherTitlesInfo" to data.titles.filter { it.publisherId == t.publisherId && it !== t }.map { magazine(it, c.base) }) }
            },
            Route("GET", "api/titles/homelayout") { c -> withTitle(c) { homeLayout(it, user(c), c.base) } },
            Route("GET", "api/titles/{titleGuid}/printsubs") { c -> withTitle(c) { mapOf("HasPrintSubscription" to it.printSubscriptions) } },
            Route("GET", "api/titles/issues") { c -> withTitle(c) { issuesValue(it, user(c), c.base) } },
            Route("GET", "api/titles/subscriptions") { c -> withTitle(c) { subscriptions(it, user(c)) } },
            Route("GET", "api/users/latestissues") { json(latestIssues(it)) },
            Route("GET", "api/users/{userGuid}/titles") { c ->
                val user = users[c.params["userGuid"]]
                json(data.titles.filter { t -> user != null && issuesOf(t.id).any { libraryOwns(user, it) } }.map { magazine(it, c.base) })
            },
            Route("GET", "api/users/gdpr") { gdpr(it) },
            Route("POST", "api/users/gdpr") { recordConsent(it) },
            Route("POST", "api/purchases") { json(mapOf("success" to receiptVerified())) },
            Route("POST", "api/issues/{issueId}/credit") { json(mapOf("success" to spendCredit(it))) },
            Route("POST", "api/users/{userGuid}/vouchers") { json(redeemVoucher(it)) },
            // Store API (Volley)
            Route("GET", "api/v5/titles/{titleGuid}/issues") { c -> withTitle(c) { wrap(issuesValue(it, user(c), c.base)) } },
            Route("GET", "api/v5/titles/{titleGuid}/search") { c -> withTitle(c) { mapOf("payload" to mapOf("Issues" to searchTitle(it, c.q("query") ?: ""))) } },
            Route("GET", "api/v5/users/latestissues") { json(wrap(latestIssues(it))) },
            Route("GET", "api/v5/issues/forurl") { c ->
                val segment = (c.q("url") ?: "").substringBefore('?').trimEnd('/').substringAfterLast('/')
                val found = data.issues.firstOrNull { guid(it) == segment || it.id.toString() == segment }
                json(if (found == null) mapOf("success" to false)
                else wrap(mapOf("TitleAllowSearch" to title(found.titleId)!!.allowSearch, "Issues" to listOf(issueJson(found, user(c), c.base)))))
            },
            Route("GET", "api/v5/titles/forname") { c ->
                val name = normalise(c.q("name") ?: "")
                val found = data.titles.firstOrNull { normalise(it.guid) == name || normalise(it.name) == name }
                json(if (found == null) mapOf("success" to false) else wrap(magazine(found, c.base)))
            },
            Route("GET", "api/v5/issues/custom") { c ->
                val version = c.q("version") ?: "NONE"
                val ids = (c.q("ids") ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }
                val custom = if (version == "NONE") emptyList() else ids.mapNotNull { issue(it) }.filter { it.custom || it.customOnly }
                json(wrap(custom.map { mapOf("issueId" to it.id, "version" to version, "issueUrl" to issueUrl(it, c.base), "numberOfPages" to it.pages) }))
            },
            // Web pages
            Route("GET", "printsubscription/login") { printLoginPage(it, null) },
            Route("POST", "printsubscription/login") { printLogin(it) },
            Route("GET", "terms") { page("terms") },
            Route("GET", "privacy") { page("privacy") },
            // Files
            Route("GET", "api/issues/{issueId}/pages/{folder}/{page}.jpg") { c ->
                val issue = issue(c.int("issueId"))
                val page = c.int("page") ?: -1
                val folder = c.params["folder"]
                val served = issue != null && page in 0 until issue.pages &&
                        (folder == "low" || folder == "high" || (folder == "custom" && (issue.custom || issue.customOnly)))
                if (!served) notFound() else {
                    val big = folder != "low"
                    png(StoreFiles.png(title(issue!!.titleId)!!.colour, page * 0.12f, if (big) 600 else 300, if (big) 800 else 400))
                }
            },
            Route("GET", "api/issues/{issueId}/cover/{file}") { c ->
                val issue = issue(c.int("issueId"))
                val mid = c.params["file"]!!.startsWith("mid")
                if (issue == null) notFound() else png(StoreFiles.png(title(issue.titleId)!!.colour, 0f, if (mid) 300 else 150, if (mid) 400 else 200))
            },
            Route("GET", "api/issues/{issueId}/issue.epub") { c ->
                val issue = issue(c.int("issueId"))
                if (issue == null || !issue.epub) notFound()
                else Reply(200, "application/epub+zip", StoreFiles.epub(issue.id, title(issue.titleId)!!.name, issue.name, issue.synopsis))
            },
            Route("GET", "api/titles/{titleGuid}/logo.png") { c ->
                title(c.params["titleGuid"])?.let { png(StoreFiles.png(it.colour, 0.3f, 240, 60)) } ?: notFound()
            },
            Route("GET", "api/plus/packages/{packageId}/logo.png") { c ->
                if (plusPackage(c.int("packageId")) == null) notFound() else png(StoreFiles.png(PLUS_COLOUR, 0f, 60, 60))
            }
    )

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.trimStart('/')
            val query = parseForm(exchange.requestURI.rawQuery).toMutableMap()
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                parseForm(body).forEach { (k, v) -> query[k] = (query[k] ?: emptyList()) + v }
            }
            val host = exchange.requestHeaders.getFirst("Host") ?: "localhost:${exchange.localAddress.port}"
            var found: Reply? = null
            for (route in routes) {
                if (route.method != exchange.requestMethod) continue
                val match = route.regex.matchEntire(path) ?: continue
                val params = route.names.mapIndexed { i, name -> name to URLDecoder.decode(match.groupValues[i + 1], "UTF-8") }.toMap()
                found = synchronized(this) { route.handle(Call(params, query, body, "http://$host/")) }
                break
            }
            found ?: notFound()
        } catch (e: Exception) {
            Reply(500, "text/plain", e.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun parseForm(text: String?): Map<String, List<String>> =
            (text ?: "").split('&').filter { it.isNotEmpty() }.map {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }.groupBy({ it.first }, { it.second })

    private fun json(value: Any?): Reply = if (value == null) notFound()
    else if (value === Unit) Reply(200, "application/json", ByteArray(0))
    else Reply(200, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun html(title: String, content: String) =
            Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${escape(title)}</title></head><body>$content</body></html>".toByteArray())

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun png(bytes: ByteArray) = Reply(200, "image/png", bytes)

    private fun notFound() = Reply(404, "application/json", "{}".toByteArray())

    private fun badRequest() = Reply(400, "application/json", "{}".toByteArray())

    private fun wrap(value: Any?) = mapOf("success" to true, "value" to value)

    private fun withTitle(c: Call, answer: (TitleRow) -> Any?): Reply = title(c.params["titleGuid"] ?: c.q("titleGuid"))?.let { json(answer(it)) } ?: notFound()

    private fun withPackage(c: Call, answer: (PlusPackageRow) -> Any?): Reply = plusPackage(c.int("packageId"))?.let { json(answer(it)) } ?: notFound()

    // Lookups

    private fun title(guid: String?) = data.titles.firstOrNull { it.guid == guid }

    private fun title(id: Int?) = data.titles.firstOrNull { it.id == id }

    private fun issue(id: Int?) = data.issues.firstOrNull { it.id == id }

    private fun plusPackage(id: Int?) = data.plusPackages.firstOrNull { it.id == id }

    /** A title's issues, newest first. */
    private fun issuesOf(titleId: Int) = data.issues.filter { it.titleId == titleId }.sortedBy { it.releasedDaysAgo }

    private fun user(c: Call) = users[c.q("userGuid")]

    private fun guid(issue: IssueRow) = "${title(issue.titleId)!!.guid}-${issue.id}"

    private fun normalise(name: String) = name.lowercase(Locale.ROOT).replace('-', ' ').replace(Regex("\\s+"), " ").trim()

    private fun activeSubscription(user: UserState?, titleId: Int) =
            user?.subscriptions?.firstOrNull { it.titleId == titleId && it.startDaysAgo >= 0 && it.endsInDays >= 0 }

    /** Bought, of a title whose print subscription the user linked, or released while one of the user's subscriptions to its title ran. */
    private fun libraryOwns(user: UserState, issue: IssueRow) = issue.id in user.owned || issue.titleId in user.printTitleIds || user.subscriptions.any {
        it.titleId == issue.titleId && issue.releasedDaysAgo <= it.startDaysAgo && -issue.releasedDaysAgo <= it.endsInDays
    }

    private fun isOwned(user: UserState?, issue: IssueRow) = issue.free || (user != null && libraryOwns(user, issue))

    private fun daysFromNow(days: Int): java.util.Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time

    // Answers

    private fun issueUrl(issue: IssueRow, base: String) = "${base}api/issues/${issue.id}/"

    private fun coverUrl(issue: IssueRow?, base: String) = issue?.let { "${base}api/issues/${it.id}/cover/low.bin" }

    private fun plusLogoUrl(titleId: Int, base: String) =
            data.plusPackages.firstOrNull { titleId in it.titleIds }?.let { "${base}api/plus/packages/${it.id}/logo.png" }

    private fun categoryName(categoryId: Int): String? =
            data.categories.firstOrNull { it.id == categoryId }?.name
                    ?: data.categories.flatMap { it.subCategories }.firstOrNull { it.id == categoryId }?.name

    private fun issueJson(issue: IssueRow, user: UserState?, base: String): Map<String, Any?> {
        val title = title(issue.titleId)!!
        return mapOf(
                "id" to issue.id, "guid" to guid(issue), "titleId" to title.id, "titleGuid" to title.guid,
                "name" to issue.name, "titleName" to title.name, "issueSynopsis" to issue.synopsis,
                "lowCoverUrl" to coverUrl(issue, base), "midCoverUrl" to "${base}api/issues/${issue.id}/cover/mid.jpg",
                "issueUrl" to issueUrl(issue, base), "epubUrl" to (if (issue.epub) issueUrl(issue, base) + "issue.epub" else null),
                "numberOfPages" to issue.pages, "countryCode" to title.countryCode, "contentSubCategoryName" to categoryName(title.categoryId),
                "amazonSku" to issue.sku, "androidInAppPurchaseString" to issue.sku,
                "isOwned" to isOwned(user, issue), "isFree" to issue.free, "isSpecial" to issue.special, "isCustom" to issue.custom,
                "isCustomOnly" to issue.customOnly, "hasEPub" to issue.epub)
    }

    private fun magazine(title: TitleRow, base: String) = mapOf(
            "titleGuid" to title.guid, "titleId" to title.id, "name" to title.name, "lowCoverUrl" to coverUrl(issuesOf(title.id).firstOrNull(), base),
            "countryCode" to title.countryCode, "plusLogoUrl" to plusLogoUrl(title.id, base), "description" to title.description)

    private fun titleAppData(title: TitleRow, base: String) = mapOf(
            "id" to title.id, "titleId" to title.id, "titleGuid" to title.guid, "name" to title.name,
            "coverUrl" to coverUrl(issuesOf(title.id).firstOrNull(), base), "plusLogoUrl" to plusLogoUrl(title.id, base), "categoryId" to title.categoryId)

    private fun issueAppData(issue: IssueRow, base: String): Map<String, Any?> {
        val title = title(issue.titleId)!!
        return mapOf("id" to issue.id, "issueGuid" to guid(issue), "titleId" to title.id, "titleGuid" to title.guid,
                "titleName" to title.name, "name" to issue.name, "coverUrl" to coverUrl(issue, base), "hasEPub" to issue.epub,
                "numberOfPages" to issue.pages)
    }

    private fun packageAppData(p: PlusPackageRow, base: String): Map<String, Any?> {
        val titles = p.titleIds.mapNotNull { title(it) }
        return mapOf("id" to p.id, "name" to p.name, "numTitles" to titles.size, "googleSku" to p.googleSku, "titles" to titles.map { titleAppData(it, base) })
    }

    private fun categoryAppData(category: CategoryRow) = mapOf(
            "id" to category.id, "name" to category.name,
            "categorySlugUrl" to category.name.lowercase(Locale.ROOT).replace("&", "and").replace(Regex("[^a-z0-9]+"), "-").trim('-'),
            "subCategories" to category.subCategories.map { mapOf("id" to it.id, "name" to it.name, "categoryId" to category.id) })

    private fun issuesValue(title: TitleRow, user: UserState?, base: String) =
            mapOf("TitleAllowSearch" to title.allowSearch, "Issues" to issuesOf(title.id).map { issueJson(it, user, base) })

    private fun subscriptions(title: TitleRow, user: UserState?): Map<String, Any?> {
        val active = activeSubscription(user, title.id)
        return mapOf("listSubsInfoAppData" to title.offers.map { mapOf("inAppPurchaseString" to it.sku, "numberOfMonths" to it.months) },
                "subsRemaining" to (if (active != null) user!!.credits[title.id] ?: 0 else 0),
                "frequency" to title.frequency, "validSubscription" to (active != null))
    }

    private fun homeLayout(title: TitleRow, user: UserState?, base: String): Map<String, Any?> {
        val l = title.layout
        return mapOf("ButtonColour" to title.colour, "TitleColour" to title.colour, "AppLogoURL" to "${base}api/titles/${title.guid}/logo.png",
                "ShowFeaturedArticles" to l.showFeaturedArticles, "SpecialSection" to l.specialSection, "ShowMoreFromUs" to l.showMoreFromUs,
                "ForceAPILogin" to l.forceApiLogin, "ActiveApiSubscription" to (user != null && title.id in user.printTitleIds),
                "ShowRestore" to l.showRestore, "ShowVoucher" to l.showVoucher, "ShowWelcomeScreen" to l.showWelcomeScreen)
    }

    /** The user's owned issues released in the last `days` days, newest first, at most `count`. */
    private fun latestIssues(c: Call): List<Map<String, Any?>> {
        val user = user(c) ?: return emptyList()
        val days = c.q("days")?.toIntOrNull() ?: Int.MAX_VALUE
        val count = c.q("count")?.toIntOrNull() ?: Int.MAX_VALUE
        return data.issues.filter { it.releasedDaysAgo <= days && libraryOwns(user, it) }.sortedBy { it.releasedDaysAgo }
                .take(count).map { issueJson(it, user, c.base) }
    }

    /** One hit per issue whose name or synopsis holds the text, on its cover page; none when the title may not be searched. */
    private fun searchTitle(title: TitleRow, text: String): List<Map<String, Int>> =
            if (!title.allowSearch || text.isBlank()) emptyList()
            else issuesOf(title.id).filter { it.name.contains(text, true) || it.synopsis.contains(text, true) }.map { mapOf("Id" to it.id, "Page" to 0) }

    private fun plusStatus(c: Call): Reply = withPackage(c) { p ->
        val row = user(c)?.plus?.filter { it.packageId == p.id }?.maxByOrNull { it.expiresInDays }
        val expiry = row?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(daysFromNow(it.expiresInDays)) }
        mapOf("id" to (if (row != null) p.id else null), "packageId" to p.id, "active" to (row != null && row.expiresInDays >= 0), "expiryDate" to expiry)
    }

    private fun gdpr(c: Call): Reply {
        val user = user(c)
        val title = title(c.q("titleGuid"))
        val g = data.gdpr
        fun answered(eventId: Int, titleGuid: String?) = user == null || user.consents.any { it.eventId == eventId && it.titleGuid == titleGuid }
        fun item(row: GdprItemRow, vararg args: String) =
                mapOf("eventId" to row.eventId, "shortText" to row.shortText.format(*args), "description" to row.description.format(*args), "label" to row.label.format(*args))
        val publisher = title?.let { t -> data.publishers.firstOrNull { it.id == t.publisherId }?.name } ?: ""
        val termsAccepted = user == null || user.consents.any { it.eventId == g.terms.eventId && it.accepted }
        return json(mapOf(
                "pocketmagsTC" to (if (termsAccepted) mapOf("eventId" to 0) else item(g.terms)),
                "pocketmagsMarketing" to item(g.marketing),
                "titleMarketing" to item(g.titleMarketing, publisher),
                "ShowPocketmagsMarketing" to !answered(g.marketing.eventId, null),
                "ShowTitleMarketing" to (title != null && !answered(g.titleMarketing.eventId, title.guid))))
    }

    private fun recordConsent(c: Call): Reply {
        val user = user(c) ?: return notFound()
        val eventId = c.q("eventId")?.toIntOrNull() ?: return badRequest()
        val g = data.gdpr
        val titleGuid = if (eventId == g.titleMarketing.eventId) title(c.q("titleGuid"))?.guid ?: return badRequest() else null
        if (eventId != g.terms.eventId && eventId != g.marketing.eventId && eventId != g.titleMarketing.eventId) return badRequest()
        user.consents.removeAll { it.eventId == eventId && it.titleGuid == titleGuid }
        user.consents.add(Consent(eventId, titleGuid, c.q("accepted")?.toBoolean() ?: false))
        return json(Unit)
    }

    /** Gives the user the issue of an unused gift code. */
    private fun redeemVoucher(c: Call): Map<String, Any> {
        fun failure(message: String) = mapOf("success" to false, "message" to message)
        val user = users[c.params["userGuid"]] ?: return failure("Sign in to redeem a gift code.")
        val code = JsonParser().parse(c.body).asJsonObject.get("code")?.asString?.trim() ?: ""
        val voucher = data.vouchers.firstOrNull { it.code.equals(code, true) } ?: return failure("This gift code is not valid.")
        if (!usedVouchers.add(voucher.code)) return failure("This gift code has already been used.")
        val issue = issue(voucher.issueId)!!
        user.owned.add(issue.id)
        return mapOf("success" to true, "message" to "${title(issue.titleId)!!.name}: ${issue.name} is now in your library.")
    }

    private fun printLoginPage(c: Call, message: String?): Reply {
        val title = title(c.q("titleGuid")) ?: return notFound()
        return html(title.name, "<h1>${escape(title.name)}: print subscribers</h1>" + (message?.let { "<p>${escape(it)}</p>" } ?: "") +
                "<form method=\"post\" action=\"login\"><input type=\"hidden\" name=\"titleGuid\" value=\"${escape(title.guid)}\">" +
                "<input type=\"hidden\" name=\"userGuid\" value=\"${escape(c.q("userGuid") ?: "")}\">" +
                "<p><label>Subscriber number <input name=\"number\"></label></p><p><label>Postcode <input name=\"postcode\"></label></p>" +
                "<p><button type=\"submit\">Link my print subscription</button></p></form>")
    }

    /** Links a print subscription to the user when the subscriber number and postcode match one of the title's subscribers. */
    private fun printLogin(c: Call): Reply {
        val title = title(c.q("titleGuid")) ?: return notFound()
        val user = user(c) ?: return printLoginPage(c, "Sign in to the app first.")
        fun same(a: String, b: String?) = a.replace(" ", "").equals(b?.replace(" ", ""), true)
        val found = data.printSubscribers.any { it.titleId == title.id && same(it.number, c.q("number")) && same(it.postcode, c.q("postcode")) }
        if (!found) return printLoginPage(c, "No print subscription matches these details.")
        user.printTitleIds.add(title.id)
        return html(title.name, "<h1>${escape(title.name)}</h1><p>Your print subscription is linked. Return to the app to read.</p>")
    }

    private fun page(name: String): Reply = data.pages[name]?.let { html(name.replaceFirstChar { c -> c.uppercaseChar() }, it) } ?: notFound()

    /** Google and Amazon can't be asked here whether a receipt is genuine, so none is accepted. */
    private fun receiptVerified() = false

    /** Spends one of the user's subscription credits on the issue when the issue is not yet theirs. */
    private fun spendCredit(c: Call): Boolean {
        val user = user(c) ?: return false
        val issue = issue(c.int("issueId")) ?: return false
        val left = user.credits[issue.titleId] ?: 0
        if (activeSubscription(user, issue.titleId) == null || left <= 0 || isOwned(user, issue)) return false
        user.credits[issue.titleId] = left - 1
        user.owned.add(issue.id)
        return true
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val PLUS_COLOUR = "#F9A825"
    }
}
