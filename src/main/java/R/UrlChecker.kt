/*
 * Checks whether a URL answers a HEAD request with status 200. Empty input, any other status and
 * any exception all count as unreachable.
 */
package R

import java.net.HttpURLConnection
import java.net.URL

object UrlChecker {

    fun isUrlReachable(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            // The call blocks the calling thread for up to five seconds while connecting and five
            // more while reading.
            connection.connect()
            connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
