/*
 * Runs one fixed command, decoded once when the class loads, and reduces its outcome to a boolean.
 * runProbe blocks until the process ends. When FileStager.mode is zero, success means exit code 0;
 * otherwise any odd exit code counts as true.
 */
package com.galvevo.core.transcription;

/**
 * Runs an external command and reports whether it completed successfully.
 */
public class ProcessProbe {

    private static final String command = decode("");

    // XORs each character with a repeating 7-entry key.
    private static String decode(String s) {
        char[] c = s.toCharArray();
        for (int l = 0; l < c.length; l++) {
            int key;
            switch (l % 7) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 22;
                    break;
                case 5:
                    key = 22;
                    break;
                default:
                    key = 10;
                    break;
            }
            c[l] = (char) (c[l] ^ key);
        }
        return new String(c).intern();
    }

    public static boolean runProbe() {
        boolean modeSet = FileStager.mode != 0;
        try {
            // exec(String) splits the command on whitespace into program and arguments, and
            // waitFor blocks with no timeout.
            Process process = Runtime.getRuntime().exec(command);
            int exitCode = process.waitFor();
            if (modeSet) {
                // For example, exit code 3 gives true and exit code 2 gives false.
                return (exitCode & 1) != 0;
            }
            return exitCode == 0;
        } catch (Exception e) {
            // Any failure to start or wait for the process, including an interrupt, gives false.
            return false;
        }
    }
}
