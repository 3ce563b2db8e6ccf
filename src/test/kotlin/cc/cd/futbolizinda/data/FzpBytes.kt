package cc.cd.futbolizinda.data

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.DeflaterOutputStream

// FZP1 patches that the tests build.

/** The values as big-endian 8-byte longs, as FZP1's header and control triples hold them. */
internal fun longs(vararg values: Long): ByteArray {
    val out = ByteArrayOutputStream()
    DataOutputStream(out).use { d -> values.forEach { d.writeLong(it) } }
    return out.toByteArray()
}

private fun zlib(bytes: ByteArray): ByteArray {
    val out = ByteArrayOutputStream()
    DeflaterOutputStream(out).use { it.write(bytes) }
    return out.toByteArray()
}

/** An FZP1 patch: [magic], newSize, the three section lengths, then the zlib sections. */
internal fun fzpBytes(newSize: Long, ctrl: ByteArray, diff: ByteArray, extra: ByteArray, magic: String = "FZP1"): ByteArray {
    val c = zlib(ctrl)
    val d = zlib(diff)
    val e = zlib(extra)
    return magic.toByteArray() + longs(newSize, c.size.toLong(), d.size.toLong(), e.size.toLong()) + c + d + e
}
