package com.v3000.app

/**
 * The video site of stubs/site, served on this machine for the tests' run.
 */
object LocalSite {
    val url: String by lazy {
        val server = ProcessBuilder("python3", "stubs/site/serve.py")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        server.inputStream.bufferedReader().readLine()
    }
}
