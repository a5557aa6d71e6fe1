/*
 * Wraps a byte count held in an int, built by factories that multiply by powers of 1024 and read
 * back by accessors that divide and truncate to whole units.
 */
package com.galvevo.api;

/*
 * A size in bytes. One kilobyte is 1024 bytes, so 4 megabytes
 * are 4x1024 kilobytes or 4x1024x1024 bytes.
 */
public class ChunkSize {

    private int bytes;

    private ChunkSize(int bytes) {
        this.bytes = bytes;
    }

    public static ChunkSize ofBytes(int bytes) {
        return new ChunkSize(bytes);
    }

    public static ChunkSize ofKilobytes(int kilobytes) {
        return new ChunkSize(kilobytes * 1024);
    }
    
    public static ChunkSize ofMegabytes(int megabytes) {
        return new ChunkSize(megabytes * 1024 * 1024);
    }

    public static ChunkSize ofGigabytes(int gigabytes) {
        // Computed in int: 1 gives 1,073,741,824, but 2 exceeds Integer.MAX_VALUE and wraps to
        // -2,147,483,648.
        return new ChunkSize(gigabytes * 1024 * 1024 * 1024);
    }

    public int toBytes() {
        return bytes;
    }

    public int toKilobytes() {
        return bytes / 1024;
    }

    public int toMegabytes() {
        return bytes / (1024 * 1024);
    }

    public int toGigabytes() {
        return bytes / (1024 * 1024 * 1024);
    }

    @Override
    public String toString() {
        // Uses the largest unit reached and truncates, so 1,536 bytes prints "1 KB" and 1,048,575
        // prints "1023 KB".
        if (bytes < 1024) {
            return bytes + " Bytes";
        } else if (bytes < 1024 * 1024) {
            return toKilobytes() + " KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return toMegabytes() + " MB";
        } else {
            return toGigabytes() + " GB";
        }
    }	
}
