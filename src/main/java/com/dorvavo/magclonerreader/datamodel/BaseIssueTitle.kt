package com.dorvavo.magclonerreader.datamodel

/**
 * Common supertype of the store items, [Issue] and [Magazine].
 */
interface BaseIssueTitle
