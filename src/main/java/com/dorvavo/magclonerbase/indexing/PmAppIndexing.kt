package com.dorvavo.magclonerbase.indexing

import javax.inject.Inject

/** App-indexing of title pages; no indexing service can be reached in this build, so it records nothing. */
class PmAppIndexing @Inject constructor()
