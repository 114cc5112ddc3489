package com.dorvavo.magclonerbase.push.google

import com.dorvavo.magclonerreader.utils.MCLog
import javax.inject.Inject

/** Firebase Cloud Messaging token check; FCM is not part of this build, so no token exists to register. */
class GooglePushSetup @Inject constructor() {

    fun checkRegistration() {
        MCLog.e(TAG, "Firebase Cloud Messaging is not available; no push token registered")
    }

    companion object {
        private const val TAG = "GooglePushSetup"
    }
}
