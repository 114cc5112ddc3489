package com.dorvavo.base.firebase

import android.util.Log
import com.dorvavo.magclonerreader.utils.MCLog

/** Stand-in for Firebase crash reporting: non-fatal errors go to the log. */
object CrashReporter {
    private const val TAG = "CrashReporter"

    @JvmStatic
    fun log(message: String, t: Throwable) {
        MCLog.e(TAG, message + "\n" + Log.getStackTraceString(t))
    }
}
