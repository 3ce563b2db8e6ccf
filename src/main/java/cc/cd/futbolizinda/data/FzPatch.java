/*
 * Rebuilds a new file from an old file and a patch, writing it to a third file. apply first reads
 * and checks the header, then opens the three compressed sections as separate streams. It walks
 * the control section as triples of longs (add, ins, seek). For each triple it writes add bytes
 * formed by adding diff bytes to old-file bytes at a moving position, copies ins bytes from the
 * extra section, and then moves that position by seek. sha256 gives a hex digest of a file, and
 * main runs apply and prints that digest.
 */
package cc.cd.futbolizinda.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Татбиқи патчи FZP1.
 *
 * Формат: <pre>
 * FZP1<newSize u64><ctrLen u64><difLen u64><extLen u64>
 * [zlib ctrl: ctrLen][zlib diff: difLen][zlib extra: extLen]
 * </pre>
 * ctrl: сегонаҳои (add, ins, seek).
 */
public final class FzPatch {

    private FzPatch() {
    }

    /** Пешрафт бо байтҳо. */
    public interface Progress {
        /**
         * Called after each control triple has been written, so doneBytes rises in steps up to
         * totalBytes.
         */
        void onProgress(long doneBytes, long totalBytes);
    }

    /** Патчро ба original татбиқ карда, натиҷаро ба extracted менависад. */
    public static void apply(File original, File patch, File extracted, Progress p)
            throws IOException {
        final long newSize;
        final long ctrLen, difLen, extLen;

        // DataInputStream reads the four longs big-endian, making the header 4 magic bytes plus
        // 32, which is why sections start at offset 36.
        try (final DataInputStream hdr = new DataInputStream(new FileInputStream(patch))) {
            final byte[] magic = new byte[4];
            hdr.readFully(magic);
            if (magic[0] != 'F' || magic[1] != 'Z' || magic[2] != 'P' || magic[3] != '1') {
                throw new IOException("Патчи нодуруст");
            }
            newSize = hdr.readLong();
            ctrLen = hdr.readLong();
            difLen = hdr.readLong();
            extLen = hdr.readLong();
        }
        // The patch length must match exactly, so any missing or trailing bytes fail before output
        // is opened; for example ctrLen 100, difLen 2000 and extLen 300 need a 2436-byte file.
        if (newSize <= 0 || ctrLen < 0 || difLen < 0 || extLen < 0
                || 4 + 32 + ctrLen + difLen + extLen != patch.length()) {
            throw new IOException("Патч нопурра аст");
        }

        final long ctrOff = 4 + 32;
        final long difOff = ctrOff + ctrLen;
        final long extOff = difOff + difLen;

        // Each section opens its own FileInputStream, so the three streams read at independent
        // positions; try-with-resources closes all five even when a step throws.
        try (DataInputStream ctrl = new DataInputStream(section(patch, ctrOff, ctrLen));
             InputStream dif = section(patch, difOff, difLen);
             InputStream ext = section(patch, extOff, extLen);
             RandomAccessFile old = new RandomAccessFile(original, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(extracted), 64 * 1024)) {

            final long oldSize = old.length();
            final byte[] bDif = new byte[64 * 1024];
            final byte[] bOld = new byte[64 * 1024];
            long done = 0;
            long oldpos = 0;

            while (done < newSize) {
                final long add = ctrl.readLong();
                final long ins = ctrl.readLong();
                final long sek = ctrl.readLong();
                // Only add and ins are range-checked; this keeps every triple inside the declared
                // size, while sek may be negative.
                if (add < 0 || ins < 0 || done + add + ins > newSize) {
                    throw new IOException("Патчи вайрон");
                }

                long left = add;
                while (left > 0) {
                    final int n = (int) Math.min(left, bDif.length);
                    readFully(dif, bDif, n);
                    // фарқро бо байтҳои файли кӯҳна ҷамъ мекунем
                    int oldRead = 0;
                    // After a seek, oldpos may lie outside the old file; only the overlapping
                    // bytes are summed, e.g. oldSize 1000, oldpos 990, n 64 sums 10 bytes and
                    // writes the other 54 unchanged.
                    if (oldpos >= 0 && oldpos < oldSize) {
                        old.seek(oldpos);
                        oldRead = (int) Math.min(n, oldSize - oldpos);
                        old.readFully(bOld, 0, oldRead);
                    }
                    for (int i = 0; i < oldRead; i++) {
                        // The byte cast wraps the sum modulo 256, so 0xF0 plus 0x20 becomes 0x10.
                        bDif[i] = (byte) (bDif[i] + bOld[i]);
                    }
                    out.write(bDif, 0, n);
                    left -= n;
                    done += n;
                    // Only the add run moves oldpos; inserted bytes have no counterpart in the old
                    // file.
                    oldpos += n;
                }

                left = ins;
                while (left > 0) {
                    final int n = (int) Math.min(left, 64 * 1024);
                    readFully(ext, bDif, n);
                    out.write(bDif, 0, n);
                    left -= n;
                    done += n;
                }

                // The seek is applied after both runs and may move backward to reuse earlier old
                // bytes.
                oldpos += sek;
                if (p != null) p.onProgress(done, newSize);
            }
        }

        // Checked after the try block has flushed and closed the buffered output, so the length on
        // disk is final.
        if (extracted.length() != newSize) {
            throw new IOException("Андозаи APK нодуруст");
        }
    }

    /**
     * Reads in 64 KiB chunks and returns 64 lowercase hex characters.
     */
    public static String sha256(File f) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f), 64 * 1024)) {
            final MessageDigest d = MessageDigest.getInstance("SHA-256");
            final byte[] b = new byte[64 * 1024];
            int r;
            while ((r = in.read(b)) > 0) d.update(b, 0, r);
            final StringBuilder sb = new StringBuilder();
            for (byte x : d.digest()) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapping keeps IOException as the only checked exception callers handle.
            throw new IOException(e);
        }
    }

    /** Қисми zlib-и патчро аз off бо дарозии len мекушояд. */
    private static InputStream section(File f, long off, long len) throws IOException {
        // skip may move fewer bytes than asked, so it loops; a zero or negative step is treated as
        // end of file and the stream is closed first.
        final FileInputStream fin = new FileInputStream(f);
        long skipped = 0;
        while (skipped < off) {
            final long s = fin.skip(off - skipped);
            if (s <= 0) {
                fin.close();
                throw new EOFException();
            }
            skipped += s;
        }
        // The limit keeps the inflater from reading past this section into the next one. A stream
        // given its own Inflater leaves it open on close, so close ends it here.
        return new InflaterInputStream(
                new BufferedInputStream(new LimitedStream(fin, len), 64 * 1024),
                new Inflater(), 64 * 1024) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    inf.end();
                }
            }
        };
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until len bytes arrive and
     * treats end of stream as a truncated patch.
     */
    private static void readFully(InputStream in, byte[] b, int len) throws IOException {
        int got = 0;
        while (got < len) {
            final int r = in.read(b, got, len - got);
            if (r < 0) throw new EOFException("Патч нопурра аст");
            got += r;
        }
    }

    /**
     * Arguments are the old file, the patch and the output path, in that order.
     */
    public static void main(String[] args) throws Exception {
        final long t0 = System.currentTimeMillis();
        apply(new File(args[0]), new File(args[1]), new File(args[2]), null);
        System.out.println("ok " + (System.currentTimeMillis() - t0) + "ms sha=" + sha256(new File(args[2])));
    }

    /** На бештар аз left байт мехонад. */
    private static final class LimitedStream extends InputStream {
        private final InputStream in;
        private long left;

        LimitedStream(InputStream in, long max) {
            this.in = in;
            this.left = max;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) return -1;
            final int b = in.read();
            if (b >= 0) left--;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) return -1;
            // Caps each request at the bytes left; the cast is safe because the minimum never
            // exceeds len, an int.
            final int r = in.read(b, off, (int) Math.min(len, left));
            if (r > 0) left -= r;
            return r;
        }

        @Override
        public void close() throws IOException {
            // Closing passes through to the underlying file stream, so closing the inflater
            // releases the file.
            in.close();
        }
    }
}
