package cc.cd.futbolizinda

import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Starts the stand-in backend on a copy of stubs/data and points the app at it. Call it from
 * @BeforeClass: the application builds its ApiClient before the test class is created.
 */
object TestBackend {
    /** What the stand-in printed to its log (stderr), where it puts the e-mailed codes. */
    private val log = ByteArrayOutputStream()

    fun start(edit: (File) -> Unit = {}): StubServer {
        val dir = Files.createTempDirectory("stub-data").toFile()
        File("stubs/data").copyRecursively(dir, overwrite = true)
        edit(dir)
        val server = StubServer(dir)
        val port = server.start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port/api/")
        val err = System.err
        System.setErr(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { synchronized(log) { log.write(b) }; err.write(b) }
        }, true))
        return server
    }

    /** The last code the stand-in sent to @username, as a user reads it from the log. */
    fun codeFor(username: String): String =
        Regex("code for @$username .*: (\\d+)").findAll(synchronized(log) { log.toString(Charsets.UTF_8) }).last().groupValues[1]
}
