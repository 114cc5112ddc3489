package com.dorvavo.magclonerbase.push

import javax.inject.Inject
import javax.inject.Singleton

/** The push-notification manager; no push service can be reached in this build, so none is shown. */
@Singleton
class PushNotification @Inject constructor()
