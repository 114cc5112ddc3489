package com.dorvavo.magclonerbase.push.amazon

import com.dorvavo.magclonerreader.utils.MCLog
import javax.inject.Inject

/** Amazon Device Messaging registration; ADM is not part of this build, so registration is reported as unavailable. */
class AmazonPushSetup @Inject constructor() {

    fun register() {
        MCLog.e(TAG, "Amazon Device Messaging is not available; not registered for push")
    }

    companion object {
        private const val TAG = "AmazonPushSetup"
    }
}
