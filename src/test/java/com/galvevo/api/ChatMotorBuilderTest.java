/*
 * Tests the refusals of ChatMotor.Builder.build() without a network or a real licence, using a
 * JUnit temporary folder as CHATMOTOR_HOME. Each check is reached by supplying the inputs that
 * pass the checks before it. The toString test skips build() by calling the private constructor
 * through reflection, so no licence is needed there.
 */
package com.galvevo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galvevo.core.parms.ParmsUtil;

import io.github.sashirestela.openai.SimpleOpenAI;

/**
 * The checks that ChatMotor.Builder.build() makes before it reaches the licence, and how a
 * ChatMotor prints its settings.
 */
class ChatMotorBuilderTest {

    @TempDir
    Path home;

    /**
     * Runs build(), asserts that it throws IllegalArgumentException, and returns that exception's
     * message for an exact or a prefix comparison.
     */
    private static String failure(ChatMotor.Builder builder) {
        return assertThrows(IllegalArgumentException.class, builder::build).getMessage();
    }

    @Test
    void buildRefusesMissingKeyHomeOrLicenseFileInThatOrder() {
        // A null key fails first, although the home is null too. With an empty key the failure is
        // the home's, not the key's.
        assertEquals("API key is required and must be provided.",
                failure(new ChatMotor.Builder().apiKey(null).chatMotorHome(null)));
        assertTrue(failure(new ChatMotor.Builder().apiKey("").chatMotorHome(null)).startsWith("CHATMOTOR_HOME is not set."));
        assertTrue(failure(new ChatMotor.Builder().apiKey("key").chatMotorHome("")).startsWith("CHATMOTOR_HOME is not set."));
        // The home exists but holds no license_key.properties, so the message names that file's
        // full path.
        File licenseFile = ParmsUtil.getLicenseKeyFile(home.toString());
        assertEquals("License file does not exist: " + licenseFile,
                failure(new ChatMotor.Builder().apiKey("key").chatMotorHome(home.toString())));
    }

    @Test
    void buildRefusesUnsupportedCharsetBeforeTheLicense() throws Exception {
        // An empty licence file gets build() past the file check, so the unsupported charset is
        // what fails, before any licence verification.
        Files.writeString(ParmsUtil.getLicenseKeyFile(home.toString()).toPath(), "");
        assertEquals("Unsupported charset: no-such-charset",
                failure(new ChatMotor.Builder().apiKey("key").chatMotorHome(home.toString()).charset("no-such-charset")));
    }

    @Test
    void toStringHidesTheApiKeys() throws Exception {
        // The licence check of build() stays in force: the ChatMotor comes from the private constructor.
        Constructor<ChatMotor> constructor = ChatMotor.class.getDeclaredConstructor(ChatMotor.Builder.class, SimpleOpenAI.class);
        constructor.setAccessible(true);
        // The second argument, null, is the SimpleOpenAI client. toString must still work and must
        // print neither key.
        String printed = constructor.newInstance(new ChatMotor.Builder().apiKey("sk-primary-secret")
                .failoverApiKey("sk-failover-secret"), null).toString();
        assertFalse(printed.contains("sk-primary-secret") || printed.contains("sk-failover-secret"), printed);
        assertTrue(printed.contains("maxRetries=" + ChatMotor.DEFAULT_MAX_RETRIES), printed);
    }
}
