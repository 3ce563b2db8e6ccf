package cc.cd.futbolizinda

import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.stubs.StubServer
import java.io.File
import java.nio.file.Files

/**
 * Starts the stand-in backend on a copy of stubs/data and points the app at it. Call it from
 * @BeforeClass: the application builds its ApiClient before the test class is created.
 */
object TestBackend {
    fun start(edit: (File) -> Unit = {}): StubServer {
        val dir = Files.createTempDirectory("stub-data").toFile()
        File("stubs/data").copyRecursively(dir, overwrite = true)
        edit(dir)
        val server = StubServer(dir)
        val port = server.start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port/api/")
        return server
    }
}
