package app.webview

import android.accounts.NetworkErrorException
import android.content.Context

import app.model.VersionInfo

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Plain HTTP GET over HttpURLConnection for the widget's JSON and icons and for the version check.
 */
class ApiClient {
    companion object {
        /** Where the version check reads {"version":"x.y.z"}. */
        const val VERSION_URL = "https://api.exchange.example/app_version"

        /**
         * When set (for example "http://127.0.0.1:8080"), every request goes to this origin instead
         * of the scheme and host of its URL, keeping the path and query. Null (the default) uses the
         * URLs as given. It starts from the system property "symero.api.base".
         */
        @JvmStatic
        var baseUrlOverride: String? = System.getProperty("symero.api.base")

        private const val TIMEOUT_MS = 15_000

        /**
         * Returns the body of a 2xx answer. No network or any other status throws
         * NetworkErrorException; the listed socket and TLS failures are thrown as they are, and any
         * other I/O failure is wrapped in a NetworkErrorException.
         */
        @Throws(
            NetworkErrorException::class,
            SocketTimeoutException::class,
            ConnectException::class,
            UnknownHostException::class,
            SocketException::class,
            SSLHandshakeException::class,
            SSLPeerUnverifiedException::class
        )
        fun get(context: Context, url: String): String? {
            if (!WebViewHelper.isNetworkAvailable(context)) {
                throw NetworkErrorException("No network available for $url")
            }
            return request(url)
        }

        private fun request(url: String): String {
            val connection = URL(resolve(url)).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw NetworkErrorException("HTTP $code for $url")
                }
                return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            } catch (e: SocketTimeoutException) {
                throw e
            } catch (e: SocketException) {
                throw e
            } catch (e: UnknownHostException) {
                throw e
            } catch (e: SSLHandshakeException) {
                throw e
            } catch (e: SSLPeerUnverifiedException) {
                throw e
            } catch (e: IOException) {
                throw NetworkErrorException(e)
            } finally {
                connection.disconnect()
            }
        }

        /** Applies [baseUrlOverride] to a URL. */
        private fun resolve(url: String): String {
            val base = baseUrlOverride ?: return url
            val target = URL(url)
            val path = target.file.ifEmpty { "/" }
            return base.trimEnd('/') + path
        }
    }

    /** The version check: the latest published app version. */
    object LatestVersion {
        @JvmStatic
        @Throws(
            NetworkErrorException::class,
            SocketTimeoutException::class,
            ConnectException::class,
            UnknownHostException::class,
            SocketException::class,
            SSLHandshakeException::class,
            SSLPeerUnverifiedException::class
        )
        fun fetch(): VersionInfo {
            val json = request(VERSION_URL)
            val info: VersionInfo? = Gson().fromJson(json, VersionInfo::class.java)
            // Gson leaves a missing field null even though Kotlin declares it non-null.
            @Suppress("SENSELESS_COMPARISON")
            if (info == null || info.version == null) {
                throw JsonSyntaxException("No version in the answer: $json")
            }
            return info
        }
    }
}
