package com.almevia.msp.util

import android.content.Context
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream

/**
 * Writes log lines into a single daily file named `{mspId}_{yyyy-MM-dd}.log`
 * inside the app's private `filesDir/MSPDeviceLogs/`.
 *
 * Compressed files older than [retentionDays] days are deleted automatically on init and
 * each time the date rolls over. [compressCurrentDayLog] can be used to snapshot
 * the active file without interrupting writes.
 */
class MSPFileLogger(context: Context, val mspId: String, val retentionDays: Int) {

    /**
     * Created on the constructing thread so the directory exists before any queued task opens a
     * file in it.
     */
    private val storageDir = File(context.filesDir, "MSPDeviceLogs").also { it.mkdirs() }
    /**
     * One worker thread serializes every touch of currentWriter, currentOpenDate and the two
     * SimpleDateFormat instances, which are not thread-safe.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private val tsFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private var currentOpenDate = ""
    private var currentWriter: BufferedWriter? = null

    init {
        Logger.info("MSPFileLogger: init mspId=$mspId retentionDays=$retentionDays dir=$storageDir")
        executor.execute {
            openFileForDate(dateFormat.format(Date()))
            // Runs after the file is opened so today's log is skipped by the crash-survivor pass.
            cleanupOldLogsInternal()
        }
    }

    /** Appends one log line in `[timestamp] [LEVEL] [TAG] message` format. */
    fun write(level: String, tag: String, message: String) {
        executor.execute {
            val today = dateFormat.format(Date())
            // Rotation is lazy: it happens on the first write after the date changes, not at
            // midnight.
            if (today != currentOpenDate) rotateDay(today)
            val ts = tsFormat.format(Date())
            currentWriter?.write("[$ts] [$level] [$tag] $message\n")
            // Flushing every line keeps written lines on disk if the process dies. After close()
            // this is a no-op until the date changes and a new file is opened.
            currentWriter?.flush()
        }
    }

    /** Compresses stale `.log` files and deletes expired archives. Safe to call from any thread. */
    fun cleanupOldLogs() {
        executor.execute { cleanupOldLogsInternal() }
    }

    /** Flush and close the current write handle. Blocks until the executor drains. */
    fun close() {
        // get() blocks the caller, so this must not run from a task on this executor, which would
        // wait on itself.
        executor.submit {
            currentWriter?.flush()
            currentWriter?.close()
            currentWriter = null
        }.get()
    }

    /**
     * Synchronously snapshots today's log, gzip-compresses it, and returns the
     * file name and bytes. The source `.log` file is kept — it becomes a compressed
     * archive only when the date rolls over. Safe to call from any thread.
     */
    fun compressCurrentDayLog(): Pair<String, ByteArray>? {
        return executor.submit<Pair<String, ByteArray>?> {
            // Null when no file has been opened, the file is missing, or it is empty.
            if (currentOpenDate.isEmpty()) return@submit null

            // Buffered lines must reach the file before it is read below.
            currentWriter?.flush()

            val logFile = File(storageDir, "${mspId}_$currentOpenDate.log")
            if (!logFile.exists()) return@submit null

            val rawBytes = logFile.readBytes()
            if (rawBytes.isEmpty()) return@submit null

            val gzBytes = gzip(rawBytes)
            Logger.info("MSPFileLogger: snapshot ${mspId}_$currentOpenDate.log (${rawBytes.size}B raw → ${gzBytes.size}B gzip)")
            Pair("${mspId}_$currentOpenDate.log.gz", gzBytes)
        }.get()
    }

    /** Returns all log files (raw `.log` and `.log.gz`) for [mspId], sorted by name descending. */
    fun logFiles(): List<File> = executor.submit<List<File>> {
        storageDir.listFiles()
            ?.filter { isOwnLog(it.name) }
            ?.sortedByDescending { it.name }
            ?: emptyList()
    }.get()

    // ---- private ------------------------------------------------------------

    private fun rotateDay(today: String) {
        Logger.info("MSPFileLogger: rotating $currentOpenDate → $today")
        // The writer is closed before compressing so the archive contains every buffered byte.
        currentWriter?.flush()
        currentWriter?.close()
        currentWriter = null
        if (currentOpenDate.isNotEmpty()) {
            val oldLog = File(storageDir, "${mspId}_$currentOpenDate.log")
            if (oldLog.exists()) compressAndDelete(oldLog)
        }
        // Today's file is opened before cleanup, which treats every other .log as stale.
        openFileForDate(today)
        cleanupOldLogsInternal()
    }

    private fun openFileForDate(date: String) {
        currentOpenDate = date
        val file = File(storageDir, "${mspId}_$date.log")
        Logger.info("MSPFileLogger: opened ${file.name} (append=${file.exists()})")
        currentWriter = BufferedWriter(FileWriter(file, true))
    }

    private fun cleanupOldLogsInternal() {
        val cutoff = cutoffDate()
        var compressed = 0
        var deleted = 0
        // Only this logger's files: another id's open log and archives are left to that logger.
        storageDir.listFiles()?.filter { isOwnLog(it.name) }?.forEach { file ->
            when {
                // Any .log that is not today's open file is a crash survivor — compress it
                file.name.endsWith(".log") && file.name != "${mspId}_$currentOpenDate.log" -> {
                    Logger.info("MSPFileLogger: compressing crash-survivor ${file.name}")
                    if (compressAndDelete(file)) compressed++
                }
                // Delete .gz files dated on or before the cutoff
                file.name.endsWith(".log.gz") -> {
                    val date = extractDate(file.name)
                    // yyyy-MM-dd strings sort in date order, so string comparison works. With
                    // retentionDays 7, an archive dated exactly seven days ago is deleted.
                    if (date != null && date <= cutoff) {
                        Logger.info("MSPFileLogger: deleting expired ${file.name} (date=$date <= cutoff=$cutoff)")
                        file.delete()
                        deleted++
                    }
                }
            }
        }
        Logger.info("MSPFileLogger: cleanup done — cutoff=$cutoff, compressed=$compressed, deleted=$deleted")
    }

    /** False when compressing fails; the partial archive is removed and the `.log` stays. */
    private fun compressAndDelete(logFile: File): Boolean {
        val gzFile = File(storageDir, "${logFile.name}.gz")
        try {
            // An empty log is removed without producing an archive.
            if (logFile.length() == 0L) { logFile.delete(); return true }
            logFile.inputStream().use { inp ->
                GZIPOutputStream(gzFile.outputStream()).use { out -> inp.copyTo(out) }
            }
            val srcSize = logFile.length(); val gzSize = gzFile.length()
            // Sizes are read first; the source is deleted only after the gzip stream is closed by
            // use.
            logFile.delete()
            Logger.info("MSPFileLogger: compressed ${logFile.name} (${srcSize}B → ${gzSize}B) → ${gzFile.name}")
            return true
        } catch (e: Exception) {
            gzFile.delete()
            Logger.info("MSPFileLogger: compressing ${logFile.name} failed: $e")
            return false
        }
    }

    private fun gzip(bytes: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream()
        GZIPOutputStream(baos).use { it.write(bytes) }
        return baos.toByteArray()
    }

    /** True for this logger's `{mspId}_{yyyy-MM-dd}.log[.gz]` files only. */
    private fun isOwnLog(filename: String): Boolean =
        extractDate(filename)?.let { filename.removeSuffix(".gz") == "${mspId}_$it.log" } == true

    /** Extracts the `yyyy-MM-dd` date token from `{mspId}_{yyyy-MM-dd}.log[.gz]`. */
    private fun extractDate(filename: String): String? {
        val withoutExt = filename.removeSuffix(".gz").removeSuffix(".log")
        // lastIndexOf tolerates underscores inside mspId. For example, "a_b_yyyy-MM-dd" yields the
        // trailing token.
        val idx = withoutExt.lastIndexOf('_')
        if (idx < 0) return null
        val candidate = withoutExt.substring(idx + 1)
        return if (candidate.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) candidate else null
    }

    private fun cutoffDate(): String {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -retentionDays)
        return dateFormat.format(cal.time)
    }
}
