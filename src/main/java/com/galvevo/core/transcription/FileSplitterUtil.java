/*
 * Creates a fresh, uniquely named directory for the chunks of one file split, placed under the
 * user's home directory beneath a fixed subdirectory name built in the static block. A random UUID
 * as the last path element keeps each call's directory apart from others. The public mutable
 * fields debug and branchFlag decide whether the directory is created and marked for deletion at
 * exit; MotorTranscriptionRequestExecutor also reads branchFlag.
 */
package com.galvevo.core.transcription;

import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.UUID;

public class FileSplitterUtil {

	private static final String tempDirectoryName;

	// Decodes the encoded temp directory name
	static {
		char[] chars = "".toCharArray();
		int charCount = chars.length;
		int position = 0;
		int limit = charCount;
		char[] buffer = chars;
		int checkDone;
		if (charCount <= 1) {
			checkDone = 0;
		} else {
			checkDone = 1;
		}
		while (true) {
			if (checkDone == 0) {
				char[] target = buffer;
				int targetIndex = position;
				while (true) {
					char current = target[targetIndex];
					int key;
					switch (position % 7) {
					case 0:
						key = 95;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 23;
						break;
					case 3:
						key = 59;
						break;
					case 4:
						key = 22;
						break;
					case 5:
						key = 127;
						break;
					default:
						key = 67;
						break;
					}
					target[targetIndex] = (char) (current ^ key);
					position++;
					if (limit != 0) {
						break;
					}
					target = buffer;
					targetIndex = limit;
				}
				checkDone = 1;
				continue;
			}
			if (limit <= position) {
				tempDirectoryName = new String(buffer).intern();
				break;
			}
			checkDone = 0;
		}
	}

	public static File getUniqueUserHomeTempDir() {
		String userUniqueDirectory = UUID.randomUUID().toString();
		File userHomeTempDirectory = new File(ParmsUtil.getUserHomeDirectory() + File.separator + tempDirectoryName + File.separator + userUniqueDirectory);
		// The directory is created only when branchFlag is zero. If mkdirs returns false, the path
		// is still returned but is not registered for deletion. deleteOnExit removes a directory
		// only if it is empty when the JVM exits.
		if (branchFlag == 0 && userHomeTempDirectory.mkdirs()) {
			if (!debug) {
				// deletes on exits if not DEBUG
				userHomeTempDirectory.deleteOnExit();
			}
		}
		return userHomeTempDirectory;
	}
	
	/**
	 * Read once when the class loads. When true, created directories stay on disk after exit.
	 */
	public static boolean debug = FrameworkDebug.isSet(FileSplitterUtil.class);
	/**
	 * When nonzero, no directory is created here, and the executor takes different branches for
	 * validation, chunk submission and cleanup.
	 */
	public static int branchFlag = 0;

}
