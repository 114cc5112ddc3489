/*
 * Forwards error and verbose messages to android.util.Log unchanged, under the caller's tag.
 */
package com.dorvavo.magclonerreader.utils

import android.util.Log

/** Wrapper over android.util.Log. */
object MCLog {
    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
