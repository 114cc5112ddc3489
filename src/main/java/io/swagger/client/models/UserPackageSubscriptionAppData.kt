package io.swagger.client.models

import java.util.Date

/** The user's subscription to a Plus package. */
class UserPackageSubscriptionAppData(
    var id: Int? = null,
    var packageId: Int? = null,
    var active: Boolean? = null,
    var expiryDate: Date? = null
)
