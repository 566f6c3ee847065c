package com.almevia.msp.util

import android.content.Context
import android.content.SharedPreferences

import com.almevia.msp.MSPManager

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

private const val UPLOAD_URL = "https://api.example/v1/client-logs/upload"

// Shared preferences file for checkpoint tracking.
private const val PREFS_FILE = "msp_device_log_upload"

private val GZ_MEDIA_TYPE = "application/gzip".toMediaType()

// Retry delays between upload attempts. Index 0 = wait before attempt 2, etc.
// Semantics: if this upload fails, wait that many milliseconds before the next try.
private val retryDelaysMs = longArrayOf(30_000, 120_000, 300_000) // 30 s, 2 min, 5 min

/**
 * Uploads log files that have not yet been confirmed by the server.
 *
 * A SharedPreferences checkpoint records the filename confirmed by the server. Only
 * .log.gz files lexicographically after the checkpoint are sent. On a 2xx response the
 * checkpoint is advanced to the server-reported `last_file` value.
 */
class MSPDeviceLogUploader(private val context: Context) {

    // Built lazily, so nothing is opened until the first upload.
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE) }
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Uploads pending .log.gz files since the last confirmed checkpoint, plus a
     * compressed snapshot of today's log.
     *
     * Retries up to [retryDelaysMs].size times with increasing delays between attempts
     * (30 s → 2 min → 5 min). Network failures and non-2xx, non-4xx responses are
     * retried; 4xx responses are not.
     */
    suspend fun upload(mspId: String, deviceId: String) {
        Logger.info("MSPDeviceLogUploader: upload started mspId=$mspId deviceId=$deviceId")
        val prefKey = "last_uploaded_log_$mspId"
        // An empty checkpoint sorts before every name, so on first run every .log.gz file counts
        // as pending.
        val lastConfirmed = prefs.getString(prefKey, "") ?: ""
        Logger.info("MSPDeviceLogUploader: lastConfirmed='$lastConfirmed'")

        // Only .log.gz files that are strictly after the checkpoint (lexicographic order)
        val pendingFiles = Logger.logFiles()
            .filter { it.name.endsWith(".log.gz") && it.name > lastConfirmed }
            .sortedBy { it.name }
        Logger.info("MSPDeviceLogUploader: ${pendingFiles.size} pending .log.gz file(s): ${pendingFiles.map { it.name }}")

        // Compressed snapshot of today's log, if any.
        val todaySnapshot = Logger.compressedCurrentDayLog()
        Logger.info("MSPDeviceLogUploader: today snapshot=${if (todaySnapshot != null) "${todaySnapshot.first} (${todaySnapshot.second.size}B)" else "none"}")

        // Returns without any network call when there is nothing to send.
        if (pendingFiles.isEmpty() && todaySnapshot == null) {
            Logger.info("MSPDeviceLogUploader: nothing to upload, skipping")
            return
        }

        // The range includes its end, so there are four attempts in total, with three delays
        // between them. In the worst case that adds 30 + 120 + 300 = 450 s of waiting before
        // giving up.
        for (attempt in 0..retryDelaysMs.size) {
            Logger.info("MSPDeviceLogUploader: attempt ${attempt + 1} — POSTing ${pendingFiles.size} file(s) + ${if (todaySnapshot != null) "today snapshot" else "no snapshot"}")
            val result = tryUpload(mspId, deviceId, pendingFiles, todaySnapshot)
            when (result) {
                UploadResult.SUCCESS -> {
                    Logger.info("MSPDeviceLogUploader: upload succeeded")
                    return
                }
                UploadResult.CLIENT_ERROR -> {
                    Logger.error("MSPDeviceLogUploader: client error (4xx), aborting retries")
                    return
                }
                UploadResult.TRANSIENT_ERROR -> {
                    // The delay index equals the attempt index. After the final attempt (index 3)
                    // there is no delay, and the loop just ends.
                    if (attempt < retryDelaysMs.size) {
                        Logger.info("MSPDeviceLogUploader: transient failure, retrying in ${retryDelaysMs[attempt] / 1000}s")
                        delay(retryDelaysMs[attempt])
                    } else {
                        Logger.error("MSPDeviceLogUploader: exhausted ${retryDelaysMs.size} retries, giving up")
                    }
                }
            }
        }
    }

    private enum class UploadResult { SUCCESS, CLIENT_ERROR, TRANSIENT_ERROR }

    // execute() blocks the calling thread until the response arrives or a timeout fires, so
    // callers of upload need a dispatcher that tolerates blocking.
    private fun tryUpload(
        mspId: String,
        deviceId: String,
        pendingFiles: List<File>,
        todaySnapshot: Pair<String, ByteArray>?,
    ): UploadResult {
        // Only IOException is treated as retryable. Any other exception propagates out of upload.
        return try {
            val bodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("org_id", MSPManager.org)
                .addFormDataPart("app_id", MSPManager.app)
                .addFormDataPart("msp_id", mspId)
                .addFormDataPart("user_id", UserId.getCachedUserId())
                .addFormDataPart("device_id", deviceId)
                .addFormDataPart("token", MSPManager.prebidApiKey)

            // Every pending file goes in one request, each as a repeated "files" part. The whole
            // batch succeeds or fails together.
            pendingFiles.forEach { file ->
                bodyBuilder.addFormDataPart(
                    "files",
                    file.name,
                    file.asRequestBody(GZ_MEDIA_TYPE),
                )
            }

            // Append today's snapshot if present.
            if (todaySnapshot != null) {
                val (filename, bytes) = todaySnapshot
                bodyBuilder.addFormDataPart(
                    "files",
                    filename,
                    bytes.toRequestBody(GZ_MEDIA_TYPE),
                )
            }

            val request = Request.Builder()
                .url(UPLOAD_URL)
                .post(bodyBuilder.build())
                .build()

            // use closes the response on every branch, including the ones where the body is never
            // read.
            httpClient.newCall(request).execute().use { response ->
                val code = response.code
                Logger.info("MSPDeviceLogUploader: HTTP $code")
                when {
                    code in 200..299 -> {
                        // The body is read only on 2xx, since only a success carries the
                        // checkpoint.
                        val bodyStr = response.body?.string() ?: ""
                        // A body that is empty or not valid JSON yields "" here. The upload still
                        // counts as SUCCESS, but the checkpoint does not move.
                        val serverLastFile = runCatching {
                            JSONObject(bodyStr).optString("last_file", "")
                        }.getOrDefault("")

                        // The server-reported name replaces the checkpoint as is. Later runs
                        // compare local file names against it lexicographically.
                        if (serverLastFile.isNotEmpty()) {
                            prefs.edit().putString("last_uploaded_log_$mspId", serverLastFile).apply()
                            Logger.info("MSPDeviceLogUploader: checkpoint advanced → '$serverLastFile'")
                        } else {
                            Logger.info("MSPDeviceLogUploader: no sealed files confirmed by server (today-snapshot-only upload)")
                        }
                        UploadResult.SUCCESS
                    }
                    code in 400..499 -> {
                        Logger.error("MSPDeviceLogUploader: client error HTTP $code, will not retry")
                        UploadResult.CLIENT_ERROR
                    }
                    else -> {
                        Logger.error("MSPDeviceLogUploader: server/network error HTTP $code, will retry")
                        UploadResult.TRANSIENT_ERROR
                    }
                }
            }
        } catch (e: IOException) {
            Logger.error("MSPDeviceLogUploader: network exception — ${e.message}, will retry")
            UploadResult.TRANSIENT_ERROR
        }
    }
}
