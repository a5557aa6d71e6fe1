/*
 * An input stream over one file that passes every read to a buffered file stream and deletes the
 * file when closed. The constructor rejects a null or missing file and opens the stream. When
 * MotorSession.controlFlag is set, the constructor returns early and records neither file nor
 * stream. close closes the inner stream and then attempts deletion whether or not closing failed,
 * printing to standard error if deletion fails.
 */
package com.galvevo.gpt.api;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Input stream over a file that deletes the file when the stream is closed.
 */
public class DeletingFileInputStream extends InputStream {
    /**
     * Stays null when the constructor returns early, so the read methods then throw
     * NullPointerException.
     */
    private InputStream delegate = null;
    private File file = null;
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        // Both blobs start with a 54-character segment, and the second call continues at the index
        // returned by the first.
        int count = unpack("", 54, decoded, 0);
        unpack("", 54, decoded, count);
        strings = decoded;
    }

    // Splits a blob of length-prefixed segments (the first length is given) and decodes each one.
    private static int unpack(String blob, int length, String[] out, int count) {
        int pos = 0;
        while (true) {
            out[count++] = decode(blob.substring(pos, pos + length));
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos++);
        }
    }

    // XORs each character with a repeating 7-entry key.
    private static String decode(String s) {
        char[] c = s.toCharArray();
        for (int l = 0; l < c.length; l++) {
            int key;
            switch (l % 7) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 99;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 90;
                    break;
                default:
                    key = 91;
                    break;
            }
            c[l] = (char) (c[l] ^ key);
        }
        return new String(c).intern();
    }

    public DeletingFileInputStream(File file) throws IOException {

        Objects.requireNonNull(file, strings[3]);
        // Returns before the existence check, leaving both fields null.
        if (MotorSession.controlFlag) {
            return;
        }

        if (!file.exists()) {
            throw new FileNotFoundException(
                strings[1] + file.getAbsolutePath());
        }
        // The file is recorded only after it is known to exist, so close deletes only a file that
        // this constructor opened.
        this.file = file;
        this.delegate =
            new BufferedInputStream(new FileInputStream(
                    file));
    }

    /**
     * Every override passes straight to the inner stream. The BufferedInputStream wrapper is what
     * makes mark and reset work.
     */
    @Override
    public int read() throws IOException {
        return this.delegate.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.delegate.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.delegate.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return this.delegate.skip(n);
    }

    @Override
    public int available() throws IOException {
        return this.delegate.available();
    }

    @Override
    public synchronized void mark(int readlimit) {
        this.delegate.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        this.delegate.reset();
    }

    @Override
    public boolean markSupported() {
        return this.delegate.markSupported();
    }

    @Override
    public long transferTo(OutputStream out) throws IOException {
        return this.delegate.transferTo(out);
    }

    @Override
    public void close() throws IOException {
        try {
            // The close step is skipped when the control flag is set or no stream was opened, but
            // the deletion below still runs.
            if (!MotorSession.controlFlag && this.delegate != null) {
                this.delegate.close();
            }
        } catch (Throwable e) {
            // Commons IO's deleteQuietly reports failure by returning false rather than throwing,
            // so the original close error is still the one rethrown.
            if (!FileUtils.deleteQuietly(this.file)) {
                System.err
                    .println(strings[0] + this.file.getAbsolutePath());
            }
            // The original close failure propagates after the cleanup attempt. Rethrowing the
            // caught Throwable is allowed because the try block can throw only IOException or
            // unchecked errors.
            throw e;
        }
        // Normal path: the file is deleted once the stream has closed without error.
        if (!FileUtils.deleteQuietly(this.file)) {
            System.err
                .println(strings[2] + this.file.getAbsolutePath());
        }
    }
}
