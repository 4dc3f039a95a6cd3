/*
 * A WorkManager Worker copies a remote file into a document the user picked. It reads the source
 * URL and the target content URI from its input data, sends a GET with 30-second connect and read
 * timeouts, and streams the body into the output stream the content resolver opens for that URI. A
 * missing key, a non-2xx status, a target that cannot be opened or an IOException ends the work
 * with Result.failure(), which WorkManager does not retry.
 */
package cc.symero.symero.component.managers

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads `download_url` into the document the user chose (`download_to_save_file_uri`).
 * A missing input, a non-2xx answer or an I/O failure ends the work as failed.
 */
class FileDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val target = inputData.getString(KEY_TARGET_URI) ?: return Result.failure()
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                // Reading responseCode sends the request, so a status like 404 fails here before
                // the target document is opened and nothing is written.
                if (connection.responseCode !in 200..299) {
                    Log.w(TAG, "Download of $url answered ${connection.responseCode}")
                    return Result.failure()
                }
                val output = applicationContext.contentResolver.openOutputStream(Uri.parse(target))
                    ?: return Result.failure()
                // use closes both streams, the input first, even if the copy throws; copyTo moves
                // the body in chunks, so it never holds the whole file in memory.
                output.use { out -> connection.inputStream.use { it.copyTo(out) } }
            } finally {
                // Runs on the early failure returns too, so the connection is released on every
                // path.
                connection.disconnect()
            }
            Result.success()
        } catch (e: IOException) {
            Log.w(TAG, "Download of $url failed", e)
            Result.failure()
        }
    }

    companion object {
        /**
         * These keys must match the ones the code that queues this work puts into its input data.
         */
        const val KEY_URL = "download_url"
        const val KEY_TARGET_URI = "download_to_save_file_uri"
        private const val TAG = "FileDownloadWorker"
        private const val TIMEOUT_MS = 30_000
    }
}
