package com.v3000.app.youtubedl

import android.content.Context
import com.google.gson.Gson
import com.v3000.app.R
import com.v3000.app.youtubedl.mapper.VideoInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Runs yt-dlp, unpacked from raw/ytdlp into the app's files, with the machine's python3.
 */
class YoutubeDL private constructor() {
    companion object {
        private const val PYTHON = "python3"
        private val PROGRESS = Regex("""^\[download]\s+(\d+(?:\.\d+)?)%""")
        private val SPEED = Regex("""\sat\s+(\S+)""")
        private val ETA = Regex("""\sETA\s+(\S+)""")
        private val instance = YoutubeDL()

        fun getInstance(): YoutubeDL = instance
    }

    private var ytdlpDir: File? = null
    private var source = ""
    private val processes = ConcurrentHashMap<String, Process>()

    /**
     * Unpacks yt-dlp and its __main__.py into files/ytdlp once; later calls find them there.
     */
    @Synchronized
    fun init(context: Context) {
        val dir = File(context.filesDir, "ytdlp")
        val main = File(dir, "__main__.py")
        if (!main.exists()) {
            dir.deleteRecursively()
            context.resources.openRawResource(R.raw.ytdlp).use { ZipUtils.unzip(it, dir) }
            // Written last, so a half-done unpack is done again.
            context.resources.openRawResource(R.raw.__main__).use { input ->
                main.outputStream().use { input.copyTo(it) }
            }
        }
        source = "android.resource://${context.packageName}/raw/ytdlp"
        ytdlpDir = dir
    }

    val youtubeDlVersion: String
        get() = run(listOf("--version")).trim()

    fun getLastUpdate(): YtDLUpdateInfo {
        val size = folder().walk().filter { it.isFile }.sumOf { it.length() }
        return YtDLUpdateInfo(youtubeDlVersion, source, size)
    }

    fun getInfo(request: YoutubeDLRequest): VideoInfo =
        Gson().fromJson(run(listOf("--dump-json") + request.buildCommand()), VideoInfo::class.java)

    /**
     * Runs the request under processId and calls back for each line of output with the latest
     * progress (0..100), ETA in seconds (-1 while unknown), the line and the speed text.
     */
    fun execute(request: YoutubeDLRequest, processId: String, callback: (Float, Long, String?, String?) -> Unit) {
        val process = start(listOf("--newline") + request.buildCommand())
        processes[processId] = process
        val errors = readErrors(process)
        var progress = 0f
        var eta = -1L
        var speed: String? = null
        try {
            process.inputStream.bufferedReader().forEachLine { line ->
                PROGRESS.find(line)?.let { match ->
                    progress = match.groupValues[1].toFloat()
                    speed = SPEED.find(line)?.groupValues?.get(1)
                    eta = parseEta(ETA.find(line)?.groupValues?.get(1) ?: "")
                }
                if (processes[processId] === process) callback(progress, eta, line, speed)
            }
            val exitCode = process.waitFor()
            if (processes[processId] !== process) throw IOException("yt-dlp process $processId was destroyed")
            if (exitCode != 0) throw IOException("yt-dlp failed ($exitCode): ${errors()}")
        } finally {
            processes.remove(processId, process)
        }
    }

    fun destroyProcessById(id: String): Boolean {
        val process = processes.remove(id) ?: return false
        process.destroy()
        return true
    }

    private fun folder(): File = ytdlpDir ?: throw IllegalStateException("YoutubeDL.init was not called")

    private fun start(arguments: List<String>): Process =
        ProcessBuilder(listOf(PYTHON, folder().absolutePath) + arguments).start()

    private fun run(arguments: List<String>): String {
        val process = start(arguments)
        val errors = readErrors(process)
        val out = process.inputStream.bufferedReader().readText()
        val exitCode = process.waitFor()
        if (exitCode != 0) throw IOException("yt-dlp failed ($exitCode): ${errors()}")
        return out
    }

    /** Reads the error output while the process runs; the function returned waits for all of it. */
    private fun readErrors(process: Process): () -> String {
        var text = ""
        val reader = thread { text = process.errorStream.bufferedReader().readText() }
        return {
            reader.join()
            text
        }
    }

    /** "05", "01:05" or "1:00:05" in seconds; anything else, such as "Unknown", is -1. */
    private fun parseEta(eta: String): Long {
        val parts = eta.split(":").map { it.toLongOrNull() ?: return -1 }
        return parts.fold(0L) { seconds, part -> seconds * 60 + part }
    }
}
