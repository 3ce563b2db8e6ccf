package cc.cd.futbolizinda

import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.stubs.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import java.io.File
import java.nio.file.Files

/**
 * Starts the stand-in backend on a copy of stubs/data and points the app at it. Call it from
 * @BeforeClass: the application builds its ApiClient before the test class is created.
 */
object TestBackend {
    private lateinit var server: StubServer

    fun start(edit: (File) -> Unit = {}): StubServer {
        val dir = Files.createTempDirectory("stub-data").toFile()
        File("stubs/data").copyRecursively(dir, overwrite = true)
        edit(dir)
        server = StubServer(dir)
        val port = server.start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port/api/")
        return server
    }

    /** The last code the stand-in's log shows for @username, as a user reads it there. */
    fun codeFor(username: String): String =
        server.mailLog.last { "code for @$username " in it }.substringAfterLast(": ")
}

/** A test class that starts the stand-in once before its tests and stops it after them. */
abstract class BackendTest {
    companion object {
        lateinit var server: StubServer
            private set

        @JvmStatic
        @BeforeClass
        fun backend() { server = TestBackend.start() }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop()
    }
}
