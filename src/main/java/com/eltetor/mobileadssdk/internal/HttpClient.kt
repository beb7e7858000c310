/*
 * Sends HTTP requests through HttpURLConnection and turns each result, including thrown
 * exceptions, into an Outcome of status code, message, payload and error detail.
 * makeByteArrayRequest does the work: it rejects URLs whose percent escapes don't decode,
 * normalizes the URI, sets headers, writes the optional body and reads either the error stream or
 * the input stream. makeRequest decodes that byte payload as UTF-8 and makePostRequest parses it
 * further with a caller's function, so each layer only reshapes the Outcome of the one below.
 */
package com.eltetor.mobileadssdk.internal

import logging.SdkLogger
import vast.HttpMethodMapper
import vast.NetworkInfoUtils
import vast.NetworkTimeouts
import vast.Outcome
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.withTimeout

/**
 * Wrapper over [HttpURLConnection] to make it easier to connect with proper timeouts and make a [Outcome] with a string body.
 */
internal object HttpClient {
    /**
     * Read at request time and sent as a Bearer Authorization header only on requests that carry a
     * body; the log shows it masked.
     */
    @JvmStatic
    var authToken: String? = null

    /**
     * The outer write timeout bounds the whole exchange, and any exception inside, including a
     * timeout from either withTimeout, ends in the catch below as an Outcome with code -1.
     */
    suspend fun makeByteArrayRequest(url: String, method: Int, data: Any?): Outcome<ByteArray?> {
        return try {
            withTimeout(timeMillis = NetworkTimeouts.writeTimeoutMs.toLong()) {
                val startMs = System.currentTimeMillis()

                var requestUrl = url
                // URLDecoder throws on a malformed escape such as %zz, so such a URL fails before
                // any connection is opened.
                if (isImproperlyEncoded(requestUrl)) {
                    throw IllegalArgumentException(ErrorMessage.IMPROPERLY_ENCODED_URL.format(requestUrl))
                }

                val uri = if (runCatching { URI(url) }.isFailure) {
                    URL(requestUrl).run { URI(protocol, userInfo, host, port, path, query, ref) }
                } else {
                    URI(requestUrl)
                }
                val connection = URL(uri.toString()).openConnection() as HttpURLConnection

                connection.connectTimeout = NetworkTimeouts.connectTimeoutMs
                connection.readTimeout = NetworkTimeouts.readTimeoutMs
                connection.requestMethod = HttpMethodMapper.toMethodName(method)
                // Output is only enabled for method 2, the one logged as POST.
                connection.doOutput = method == 2

                // Set the headers, send the body if there is one and log the request within the connect timeout.
                withTimeout(timeMillis = NetworkTimeouts.connectTimeoutMs.toLong()) {
                    // Reassigned so the log shows the address the connection actually uses.
                    requestUrl = connection.url.toString()
                    val jsonData = data?.toString()
                    val headers = mutableMapOf("User-Agent" to NetworkInfoUtils.webViewUserAgent)
                    // Null data means no body and only the User-Agent header; otherwise the
                    // content headers and Authorization are added.
                    if (jsonData != null) {
                        // Counts UTF-8 bytes rather than characters, so "é" gives a Content-Length
                        // of 2.
                        val size = jsonData.toByteArray().size
                        val bodyHeaders = mapOf(
                            "Content-Length" to size.toString(),
                            "Content-Type" to "application/json",
                            "Authorization" to "Bearer $authToken",
                            "Accept" to "*/*",
                        )
                        headers.putAll(bodyHeaders)
                    }

                    for ((key, value) in headers) {
                        connection.setRequestProperty(key, value)
                    }

                    jsonData?.let {
                        connection.outputStream.bufferedWriter().use { output ->
                            output.write(it)
                            output.flush()
                        }
                    }

                    if (method == 2) {
                        SdkLogger.info("BMAS:HTTP", "--> POST $requestUrl")
                        for ((key, value) in headers) {
                            // The bearer token is not written to the log.
                            SdkLogger.info("BMAS:HTTP", "- $key: ${if (key == "Authorization") "Bearer ***" else value}")
                        }
                        if (jsonData != null) {
                            SdkLogger.info("BMAS:HTTP", jsonData)
                            SdkLogger.info("BMAS:HTTP", "--> END POST (${jsonData.toByteArray().size}-byte body)")
                        }
                    } else {
                        SdkLogger.info("BMAS:HTTP", "--> GET $requestUrl")
                    }
                }

                // Only one of these is filled: the error stream's text goes to detail, otherwise
                // the input stream's bytes go to payload.
                var input: ByteArray? = null
                var error: String? = null

                // Read the error body if there is one, else the response body
                if (connection.errorStream != null) {
                    error = connection.errorStream.bufferedReader().use { it.readText() }
                } else {
                    input = connection.inputStream.readBytes()
                }

                logResponse(connection, startMs, input, error)
                Outcome(connection.responseCode, connection.responseMessage, payload = input, detail = error)
            }
        } catch (e: Exception) {
            // The exception message, or an empty string when it has none, becomes the message;
            // code -1 marks a failure that was thrown rather than a status that was returned.
            Outcome(code = -1, message = e.message ?: "", payload = null, detail = null)
        }
    }

    suspend fun makeRequest(url: String, method: Int, data: Any?): Outcome<String?> {
        // Only the payload changes, decoded as UTF-8; code, message and detail pass through.
        return makeByteArrayRequest(url, method, data).run {
            Outcome(
                code = code,
                message = message,
                payload = payload?.toString(Charsets.UTF_8),
                detail = detail,
            )
        }
    }

    suspend fun <D, T> makePostRequest(url: String, data: D, parser: (String) -> T): Outcome<T?> {
        return makeRequest(url, method = 2, data = data).run {
            // Run the parser on the payload string only if it isn't null.
            val parsed = payload?.let { body -> runCatching { parser(body) }.getOrNull() }

            // A parser exception becomes a null payload while the HTTP code is kept, so a 200 with
            // an unparseable body looks the same as a 200 with no body.
            Outcome(
                code = code,
                message = message,
                payload = parsed, // T?
                detail = detail
            )
        }
    }

    private fun isImproperlyEncoded(url: String): Boolean {
        // The decoded result is discarded; decoding serves only as a validity check.
        return runCatching {
            URLDecoder.decode(url, "UTF-8")
            false
        }.getOrElse {
            SdkLogger.info("BMAS", ErrorMessage.IMPROPERLY_ENCODED_URL.format(url))
            true
        }
    }

    private fun logResponse(connection: HttpURLConnection, startMs: Long, input: ByteArray?, error: String?) {
        val endMs = System.currentTimeMillis()
        SdkLogger.info(
            "BMAS:HTTP",
            "<-- ${connection.responseCode} ${connection.responseMessage} ${connection.url} (${endMs - startMs}ms)"
        )

        val headers = connection.headerFields
        for ((key, value) in headers) {
            SdkLogger.debug("BMAS:HTTP", "- $key: ${value.joinToString(";")}")
        }

        // Prefers the success body, then the error text, then an empty string.
        val response = input?.toString(Charsets.UTF_8) ?: error ?: ""

        if (response.isNotEmpty() && SdkLogger.level == LogLevel.INFO.level) {
            SdkLogger.debug("BMAS:HTTP", response)
        }

        // The END line is only written at level INFO; its size is the byte count of whichever body
        // was read.
        if (SdkLogger.level == LogLevel.INFO.level && (connection.headerFields.isNotEmpty() || response.isNotEmpty())) {
            // For a 10-byte payload this logs "<-- END HTTP (10-byte body)"; with neither body
            // read, no size is shown.
            val bodyLength = input?.size ?: error?.toByteArray()?.size
            val bodySize = if (bodyLength != null) "($bodyLength-byte body)" else ""
            SdkLogger.info("BMAS:HTTP", "<-- END HTTP $bodySize")
        }
    }
}
