/*
 * Robolectric tests of `MSPFileLogger`, which writes per-id daily logs under
 * filesDir/MSPDeviceLogs named id_yyyy-MM-dd.log. When the day changes, or on start, it gzips
 * earlier days into .log.gz. At start it also deletes archives at or past the retention count and
 * leaves other ids' files alone. The tests build expected names with `daysAgo` and read archives
 * back with `gunzip`.
 */
package com.almevia.msp.util

import com.almevia.msp.context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MSPFileLoggerTest {
    /**
     * A getter, so every access re-creates the folder if it is missing before a test writes into
     * it.
     */
    private val dir get() = File(context.filesDir, "MSPDeviceLogs").apply { mkdirs() }

    /**
     * Date in the default time zone shifted back by whole days; 0 gives today and 1 yesterday, in
     * the same form as the log names.
     */
    private fun daysAgo(days: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time)

    private fun gunzip(bytes: ByteArray) = GZIPInputStream(bytes.inputStream()).reader().readText()

    @Test
    fun writesLinesIntoTodaysFileAndSnapshotsIt() {
        val logger = MSPFileLogger(context, "u1", 7)
        logger.write("INFO", "Auction", "winner nova")
        val (name, bytes) = logger.compressCurrentDayLog()!!
        assertEquals("u1_${daysAgo(0)}.log.gz", name)
        assertTrue(gunzip(bytes).trim().endsWith("[INFO] [Auction] winner nova"))
        assertEquals(listOf("u1_${daysAgo(0)}.log"), logger.logFiles().map { it.name })
    }

    @Test
    fun newDayGzipsTheOldFile() {
        val logger = MSPFileLogger(context, "u1", 7)
        logger.write("INFO", "T", "yesterday's line")
        logger.close()
        // the date rolls over: what was written is now yesterday's file
        File(dir, "u1_${daysAgo(0)}.log").renameTo(File(dir, "u1_${daysAgo(1)}.log"))
        // Sets the logger's private open date to yesterday, matching the renamed file, so the next
        // write sees a day change without waiting for midnight.
        MSPFileLogger::class.java.getDeclaredField("currentOpenDate").apply { isAccessible = true }.set(logger, daysAgo(1))

        logger.write("INFO", "T", "today's line")
        val files = logger.logFiles()
        assertEquals(listOf("u1_${daysAgo(0)}.log", "u1_${daysAgo(1)}.log.gz"), files.map { it.name })
        assertTrue(gunzip(files[1].readBytes()).contains("yesterday's line"))
    }

    @Test
    fun startCompressesLeftOverLogsAndDeletesArchivesPastRetention() {
        File(dir, "u1_${daysAgo(2)}.log").writeText("left over\n")
        // With retention 7, the 6-day archive is expected to stay, while the 7- and 10-day
        // archives are deleted.
        listOf(6, 7, 10).forEach { File(dir, "u1_${daysAgo(it)}.log.gz").writeBytes(ByteArray(1)) }

        val logger = MSPFileLogger(context, "u1", 7)
        assertEquals(
            listOf("u1_${daysAgo(0)}.log", "u1_${daysAgo(2)}.log.gz", "u1_${daysAgo(6)}.log.gz"),
            logger.logFiles().map { it.name }
        )
        assertEquals("left over\n", gunzip(File(dir, "u1_${daysAgo(2)}.log.gz").readBytes()))
    }

    @Test
    fun startLeavesAnotherIdsOpenLogAndArchivesAlone() {
        val other = MSPFileLogger(context, "u2", 30)
        other.write("INFO", "T", "still open")
        File(dir, "u2_${daysAgo(10)}.log.gz").writeBytes(ByteArray(1))

        // Creating a u1 logger runs its start-up cleanup. u2's 10-day archive survives even though
        // 10 exceeds u1's retention of 7.
        MSPFileLogger(context, "u1", 7).logFiles()
        assertEquals(listOf("u2_${daysAgo(0)}.log", "u2_${daysAgo(10)}.log.gz"), other.logFiles().map { it.name })
    }
}
