package com.example.myapplication

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/**
 * Robolectric builds a new MyApplication, and so starts Koin again, for every test in one JVM:
 * stop it after each test. Make it the outermost rule.
 */
class KoinReset : ExternalResource() {
    override fun after() {
        stopKoin()
    }
}

/**
 * Runs one python stand-in server of stubs/ on a free loopback port for a test, with [args]
 * after the port, and points the system property [property] at it (as [format] of "host:port").
 */
class StubServer(
    private val script: String,
    private val property: String,
    private val format: (String) -> String = { "http://$it" },
    private vararg val args: String,
) : ExternalResource() {
    private var process: Process? = null
    var port = 0

    override fun before() {
        port = ServerSocket(0).use { it.localPort }
        val stubs = File(System.getProperty("vetro.stubs", "stubs"))
        process = ProcessBuilder("python3", File(stubs, script).path, port.toString(), *args)
            .redirectErrorStream(true)
            .redirectOutput(File("target/$script.log"))
            .start()
        val deadline = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "$script did not start" }
            Thread.sleep(50)
        }
        System.setProperty(property, format("127.0.0.1:$port"))
    }

    override fun after() {
        process?.destroy()
        System.clearProperty(property)
    }
}
