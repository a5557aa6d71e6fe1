package com.galvevo.core.transcription;

import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Audio converter helper that transcodes an input audio file with an external executable.
 */
public class SoundConverter {

    /**
     * Debug flag, set from {@link FrameworkDebug#isSet(Class)}.
     */
    public static boolean debug;

    /**
     * Source audio file to transcode.
     */
    private File sourceFile;

    /**
     * Target audio file for the generated output.
     */
    private File targetFile;

    /**
     * Timeout value passed to the process runner.
     */
    private long timeout = 0L;

    /**
     * Creates and initializes a new {@code SoundConverter} instance.
     *
     * @param sourceFile the input audio file; must exist
     * @param targetFile the output file
     */
    public SoundConverter(File sourceFile, File targetFile) {
        this.sourceFile = Objects.requireNonNull(sourceFile, strings[4]);
        this.targetFile = Objects.requireNonNull(targetFile, strings[8]);

        if (!sourceFile.exists()){
            throw new IllegalArgumentException(sourceFile + strings[13]);
        }
    }

    /**
     * Convenience constructor that derives the target file from the source file
     * path and the given extension.
     *
     * @param sourceFile the input audio file to be converted
     * @param targetExtension the extension used for the converted file
     */
    public SoundConverter(File sourceFile, String targetExtension) {
        this(sourceFile, deriveTarget(sourceFile, targetExtension));
    }

    /**
     * Derives a target file from the source file path and the given extension.
     *
     * @param sourceFile the original audio file
     * @param newExtension the extension to apply to the new file
     * @return a new {@code File} for the target
     */
    private static File deriveTarget(final File sourceFile, final String newExtension) {
        String sourcePath = sourceFile.toString();
        String baseName = StringUtils.substringBeforeLast(sourcePath, "");
        return new File(baseName + "" + newExtension);
    }

    /**
     * Executes the conversion and returns the resulting file.
     *
     * @param chatMotorHome the ChatMotor home, which holds the archive of the executable used on Windows
     * @return the transcoded target file
     */
    public File convert(String chatMotorHome) {
        log(strings[14] + sourceFile.toString() + strings[6] + targetFile + strings[2]);

        // Process runner
        File tmpDirectory = FileUtils.getTempDirectory();
        int branchFlag = FileSplitterUtil.branchFlag;

        // Identify the executable to use
        final String executablePath = identifyExecutable(chatMotorHome, branchFlag);

        // Run the process using the detected executable path
        ProcessRunner processRunner = new ProcessRunner(tmpDirectory, this.timeout);
        processRunner.run(
                executablePath,
                strings[12],
                strings[0],
                this.sourceFile.toString(),
                strings[1],
                strings[5],
                strings[3],
                strings[10],
                this.targetFile.toString()
        );

        // Log and return the output
        log(strings[11]);

        // Verify that the target file exists
        if (branchFlag == 0 && !this.targetFile.exists()) {
            throw new RuntimeException(this.targetFile.toString() + strings[9] + this.sourceFile.toString() + "");
        }
        if (branchFlag != 0) {
            FrameworkDebug.branchCounter++;
        }
        return this.targetFile;
    }

    /**
     * Identifies the executable path.
     *
     * @return the path of the executable
     *
     * @apiNote Uses {@link com.galvevo.core.transcription.FileStager} on Windows.
     * Uses {@link com.galvevo.core.transcription.ProcessProbe} on non-Windows systems.
     * A non-zero branch flag skips both.
     */
    private static String identifyExecutable(String chatMotorHome, int branchFlag) {
        String executablePath;
        final File executableFile = ParmsUtil.resolveFile(chatMotorHome);

        if (branchFlag == 0 && SystemUtils.IS_OS_WINDOWS) {
            final File stagedFile = new FileStager(executableFile).getPrimaryFile();

            if (stagedFile == null || !stagedFile.exists()) {
                throw new MotorExecutionException(strings[15]);
            }
            executablePath = stagedFile.getAbsolutePath();
        } else if (branchFlag == 0 ? ProcessProbe.runProbe() : SystemUtils.IS_OS_WINDOWS) {
            executablePath = strings[16];
        } else {
            throw new MotorExecutionException(strings[7]);
        }

        return executablePath;
    }

    private final static String[] strings;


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

    // Decodes the XOR-encoded string table; the char after each segment holds the next segment's length
    static {
        String[] decoded = new String[17];
        int count = 0;
        String literal = "";
        int segmentLength = 2;
        int offset = 0;
        boolean secondLiteral = false;

        while (true) {
            char[] chars = literal.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int xorKey;
                switch (index % 7) {
                    case 0: xorKey = 56; break;
                    case 1: xorKey = 66; break;
                    case 2: xorKey = 67; break;
                    case 3: xorKey = 121; break;
                    case 4: xorKey = 51; break;
                    case 5: xorKey = 80; break;
                    default: xorKey = 83; break;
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
                segmentLength = 108;
                offset = 0;
                secondLiteral = true;
            } else {
                break;
            }
        }
        strings = decoded;
        debug = FrameworkDebug.isSet(SoundConverter.class);
    }
}
