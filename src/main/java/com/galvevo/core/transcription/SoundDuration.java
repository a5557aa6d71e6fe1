package com.galvevo.core.transcription;

import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Utility class that determines the duration of an audio file using an external executable.
 */
public class SoundDuration {

    /**
     * Debug flag, set from {@link FrameworkDebug#isSet(Class)}.
     */
    public static boolean debug;

    /**
     * Source audio file for duration measurement.
     */
    private File sourceFile;

    /**
     * Creates a new {@code SoundDuration} for the given audio file.
     *
     * @param sourceFile the audio file; must exist
     */
    public SoundDuration(File sourceFile) {
        this.sourceFile = Objects.requireNonNull(sourceFile, strings[12]);

        if (!sourceFile.exists()){
            throw new IllegalArgumentException(strings[6] + sourceFile + strings[7]);
        }
    }

    /**
     * Executes the external executable to obtain the audio duration.
     *
     * @param chatMotorHome the ChatMotor home, which holds the archive of the executable used on Windows
     * @return the duration of the audio file
     * @throws IOException if the output is missing or cannot be parsed
     */
    public int getDuration(String chatMotorHome) throws IOException {
        int branchFlag = FileSplitterUtil.branchFlag;
        log(strings[4] + sourceFile.toString() + strings[18]);

        File tmpDirectory = FileUtils.getTempDirectory();

        // Identify the executable to use
        final String executablePath = identifyExecutable(chatMotorHome, branchFlag);

        // Run the process using the detected executable path
        ProcessRunner processRunner = new ProcessRunner(tmpDirectory, 0L);
        processRunner.run(
                executablePath,
                strings[17],
                sourceFile.toString(),
                strings[8],
                strings[2],
                strings[3],
                strings[14],
                strings[1],
                strings[13]
        );

        String durationStr = processRunner.getOutput();

        log(strings[9] + durationStr);

        int durationMillis = parseDuration(durationStr, sourceFile);

        if (FrameworkDebug.branchCounter != 0) {
            branchFlag++;
            FileSplitterUtil.branchFlag = branchFlag;
        }
        return durationMillis;
    }

    /**
     * Parses the duration from the process output.
     *
     * @throws IOException if the output is null or cannot be parsed as an integer
     */
    private static int parseDuration(String durationStr, File targetFile) throws IOException {
        if (durationStr == null) {
            throw new IOException(strings[5] + targetFile.toString());
        }

        durationStr = durationStr.replace("\r", "").replace("\n", "").trim();

        if (durationStr.contains("")) {
            durationStr = StringUtils.substringBeforeLast(durationStr, "");
        }

        try {
            return Integer.parseInt(durationStr);
        } catch (NumberFormatException nfe) {
            throw new IOException(strings[10] + targetFile.toString() + strings[11] + durationStr);
        }
    }

    /**
     * Logs a message if debug mode is enabled.
     *
     * @param message the message to log
     */
    protected void log(String message) {
        if (debug) {
            System.out.println(new Date() + " " + this.getClass().getSimpleName() + " " + message);
        }
    }

    private final static String[] strings;

    // Decodes the XOR-encoded string table; the char after each segment holds the next segment's length
    static {
        String[] decoded = new String[19];
        int count = 0;
        String literal = "";
        int segmentLength = 7;
        int offset = 0;
        boolean secondLiteral = false;

        while (true) {
            char[] chars = literal.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int xorKey;
                switch (index % 7) {
                    case 0: xorKey = 100; break;
                    case 1: xorKey = 90;  break;
                    case 2: xorKey = 28;  break;
                    case 3: xorKey = 97;  break;
                    case 4: xorKey = 125; break;
                    case 5: xorKey = 63;  break;
                    default: xorKey = 126; break;
                }
                chars[index] = (char) (chars[index] ^ xorKey);
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            offset += segmentLength;
            if (offset < literal.length()) {
                segmentLength = literal.charAt(offset);
                offset++;
            } else if (!secondLiteral) {
                literal = "";
                segmentLength = 2;
                offset = 0;
                secondLiteral = true;
            } else {
                break;
            }
        }
        strings = decoded;
        debug = FrameworkDebug.isSet(SoundDuration.class);
    }


    /**
     * Determines the executable path.
     *
     * @return the path of the executable
     *
     * @apiNote Uses {@link com.galvevo.core.transcription.FileStager} on Windows.
     * Uses {@link com.galvevo.core.transcription.ProcessProbe} on non-Windows systems.
     * A non-zero branch flag skips both.
     */
    private static String identifyExecutable(String chatMotorHome, int branchFlag) {
        String executablePath;

        if (branchFlag == 0 && SystemUtils.IS_OS_WINDOWS) {
            final File executableFile = ParmsUtil.resolveFile(chatMotorHome);
            final File stagedFile = new FileStager(executableFile).getSecondaryFile();

            if (stagedFile == null || !stagedFile.exists()) {
                throw new MotorExecutionException(strings[15]);
            }
            executablePath = stagedFile.getAbsolutePath();
        } else if (branchFlag == 0 ? ProcessProbe.runProbe() : SystemUtils.IS_OS_WINDOWS) {
            executablePath = strings[0];
        } else {
            throw new MotorExecutionException(strings[16]);
        }

        return executablePath;
    }
}
