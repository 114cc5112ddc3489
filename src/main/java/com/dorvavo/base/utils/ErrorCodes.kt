package com.dorvavo.base.utils

/** Numeric codes shown in error toasts. */
object ErrorCodes {
    const val READ_START_PRINT_ERROR = 101
}
