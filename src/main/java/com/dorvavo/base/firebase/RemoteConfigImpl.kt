package com.dorvavo.base.firebase

import javax.inject.Inject
import javax.inject.Singleton

/** Stand-in for the Firebase Remote Config wrapper: no remote service is reachable, so it holds no remote flags. */
@Singleton
class RemoteConfigImpl @Inject constructor()
