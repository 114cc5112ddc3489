package com.dorvavo.magclonerbase.indexing

/** Where a deep link leads inside the app. */
enum class DeepLinkPosition {
    READER, PLUS_TITLE, STORE_TITLE, CATEGORY, MY_LIBRARY, LOGIN_REGISTER, CODE_ACTIVATION
}
