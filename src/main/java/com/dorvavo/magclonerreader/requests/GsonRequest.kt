/*
 * A Volley request whose parseNetworkResponse runs on a Volley worker thread, decoding the body in
 * the charset from the response headers (UTF-8 when none is given), reading it with Gson and
 * attaching cache data from the headers. deliverResponse then hands the object to the listener.
 */
package com.dorvavo.magclonerreader.requests

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.nio.charset.Charset

/**
 * A Volley GET whose JSON answer Gson reads into [type].
 */
class GsonRequest<T>(
        url: String,
        private val type: Class<T>,
        private val gson: Gson,
        private val listener: Response.Listener<T>,
        error: Response.ErrorListener
) : Request<T>(Method.GET, url, error) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        // Any exception, such as malformed JSON or an unknown charset, reaches the error listener
        // as a ParseError.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = listener.onResponse(response)
}
