package com.galvevo.core.parms;

import java.io.File;
import java.time.Duration;

/**
 * The files and folders that the library reads and writes, and the conversion of the ChatMotor
 * timeout into the seconds that the executors wait.
 */
public class ParmsUtil {

    /**
     * @return the library's own settings folder in the user's home, not created here
     */
    public static String getDirectory() {
        // With user.home set to /home/u, this gives /home/u/.galvevo.
        return getUserHomeDirectory() + File.separator + ".galvevo";
    }

    /**
     * The parms, dump and base folders are all this one folder, so their files share it.
     */
    public static String getParmsDirectory() {
        return getDirectory();
    }

    public static String getDumpDir() {
        return getDirectory();
    }

    /**
     * @return the folder that holds the folder into which the executables archive is unzipped
     */
    public static String getBaseDirectory() {
        return getDirectory();
    }

    public static String getUserHomeDirectory() {
        return System.getProperty("user.home");
    }

    /**
     * @param chatMotorHome the ChatMotor home folder
     * @return the license key file in the home, read as properties
     */
    public static File getLicenseKeyFile(String chatMotorHome) {
        return new File(chatMotorHome, "license_key.properties");
    }

    /**
     * @param chatMotorHome the ChatMotor home folder
     * @return the default license key file in the home, read as XML text
     */
    public static File getDefaultLicenseKeyFile(String chatMotorHome) {
        return new File(chatMotorHome, "license_key.xml");
    }

    /**
     * @param chatMotorHome the ChatMotor home folder
     * @return the archive of the sound executables in the home, unzipped by FileStager
     */
    public static File resolveFile(String chatMotorHome) {
        return new File(chatMotorHome, "ffmpeg.zip");
    }

    /**
     * @param timeout the ChatMotor timeout; zero means no limit
     * @return the timeout rounded up to whole seconds, or Long.MAX_VALUE for no limit
     */
    public static long getTimeoutInSeconds(Duration timeout) {
        // Only zero means no limit. A negative duration falls through and gives 0 or less, so the
        // wait ends at once.
        if (timeout.isZero()) {
            return Long.MAX_VALUE;
        }
        // Rounds up: 1 ms gives 1, 1000 ms gives 1, and 1500 ms gives 2.
        return (timeout.toMillis() + 999) / 1000;
    }
}
