/*
 * Tests FzPatch.apply on small FZP1 patches built by fzpBytes and written into a TemporaryFolder.
 * One patch uses copy-with-diff, insert and seek together and must rebuild the expected bytes.
 * Three broken patches, each differing from a valid one in a single way, must each fail with their
 * own IOException message.
 */
package cc.cd.futbolizinda.data

import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FzPatchTest {

    /**
     * A fresh folder for each test, removed after it.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /** FZP1, newSize, the three section lengths, then the zlib sections; [extraBytes] pads the file. */
    private fun patch(newSize: Long, ctrl: ByteArray, diff: ByteArray, extra: ByteArray, magic: String = "FZP1", extraBytes: Int = 0): File =
        tmp.newFile().apply { writeBytes(fzpBytes(newSize, ctrl, diff, extra, magic) + ByteArray(extraBytes)) }

    @Test
    fun appliesCopyInsertAndSeek() {
        val old = tmp.newFile().apply { writeBytes("ABCDEFGH".toByteArray()) }
        // Triple 1: 3 bytes of old + diff (A,B,C +1 each), 2 inserted bytes, then skip 2 old bytes.
        // Triple 2: 3 bytes from old offset 5 with zero diff, nothing inserted.
        val p = patch(
            newSize = 8,
            ctrl = longs(3, 2, 2, 3, 0, 0),
            diff = byteArrayOf(1, 1, 1, 0, 0, 0),
            extra = "xy".toByteArray(),
        )
        val out = tmp.newFile()
        FzPatch.apply(old, p, out, null)
        // B,C,D come from A,B,C with +1 each, then x,y, then F,G,H. That is 3+2+3 = 8 bytes,
        // matching newSize.
        assertArrayEquals("BCDxyFGH".toByteArray(), out.readBytes())
        // 64 characters is the length of a SHA-256 digest written in hex.
        assertEquals(64, FzPatch.sha256(out).length)
    }

    @Test
    fun rejectsBrokenPatches() {
        val old = tmp.newFile().apply { writeBytes("ABCD".toByteArray()) }
        val out = tmp.newFile()
        // Copies all 4 old bytes unchanged, a valid plan, so each bad patch below breaks exactly
        // one thing.
        val ctrl = longs(4, 0, 0)
        val diff = ByteArray(4)
        // Wrong magic.
        val badMagic = patch(4, ctrl, diff, ByteArray(0), magic = "FZP2")
        // One stray byte after the sections, so the file's length no longer matches the header's
        // section sizes.
        val wrongLength = patch(4, ctrl, diff, ByteArray(0), extraBytes = 1)
        // 3 copied plus 2 inserted is 5 bytes, one more than newSize 4.
        val pastNewSize = patch(4, longs(3, 2, 0), diff, "zz".toByteArray())
        for ((p, message) in listOf(badMagic to "Патчи нодуруст", wrongLength to "Патч нопурра аст", pastNewSize to "Патчи вайрон")) {
            val e = assertThrows(IOException::class.java) { FzPatch.apply(old, p, out, null) }
            assertEquals(message, e.message)
        }
    }
}
