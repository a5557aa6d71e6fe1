package com.galvevo.api.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.util.exception.MotorNotImplemendException;
import com.galvevo.core.transcription.SoundDuration;
import com.galvevo.gpt.api.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * The MotorTranscriptionDuration class provides utilities to determine
 * the duration of an audio file using the ChatMotor framework.
 *
 * The getDuration method calculates the duration of the provided audio file
 * using the chatMotor instance. The audioFile parameter cannot be null and
 * should point to an existing file. If the operation is running on an Android
 * device, a MotorNotImplemendException will be thrown.
 */
public class MotorTranscriptionDuration {

    /**
     * Calculates the duration of the provided audio file using the ChatMotor instance.
     *
     * @param chatMotor  an instance of ChatMotor that will be used to process
     *                   the audio and find its duration.
     * @param audioFile  a non-null File object which points to the audio file
     *                   for which the duration needs to be calculated.
     * @return           the duration of the audio file.
     * @throws IOException if an I/O error occurs when reading from the audioFile.
     * @throws MotorNotImplemendException if the operation is running on an Android device
     *                                    as it is not implemented for this platform.
     */
    public static int getDuration(ChatMotor chatMotor, File audioFile) throws IOException {
        // A null file fails here with NullPointerException, before the existence check. chatMotor
        // is not checked and is first used only in the last line.
        Objects.requireNonNull(audioFile, "audioFile must not be null");
        if (!audioFile.exists()) throw new IllegalArgumentException("File "+audioFile+" does not exist");


        // File checks run first, so on Android a missing file still raises
        // IllegalArgumentException rather than MotorNotImplemendException.
        if(AndroidUtil.isAndroid()){
            throw new MotorNotImplemendException("getDuration is not implemented for Android");
        }

        SoundDuration duration = new SoundDuration(audioFile);

        return duration.getDuration(chatMotor.chatMotorHome());
    }

}
