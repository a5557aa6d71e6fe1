/*
 * Captures System.out while a ConsoleProgressListener reports a file of two chunks, restoring the
 * console in finally even if a call throws, then checks the printed lines.
 */
package com.galvevo.api.listener.progress;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The progress lines that ConsoleProgressListener prints for a file.
 */
class ConsoleProgressListenerTest {

    @Test
    void printsTheStartAndEachChunkOfAFileWhoseNameHasAPercentSign() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            ConsoleProgressListener listener = new ConsoleProgressListener();
            // The percent sign in the name checks that the file name is printed literally, not
            // read as a format pattern. One chunk of two gives 50%, with both counts padded to two
            // digits.
            listener.setTotalChunks(new File("100%done.txt"), 2);
            listener.onChunkProcessed();
        } finally {
            System.setOut(console);
        }
        String printed = out.toString();
        assertTrue(printed.contains("100%done.txt Processing progress: starting with total 02 chunks"), printed);
        assertTrue(printed.contains("100%done.txt Processing progress: 50% (01 out of 02 chunks processed)"), printed);
    }
}
