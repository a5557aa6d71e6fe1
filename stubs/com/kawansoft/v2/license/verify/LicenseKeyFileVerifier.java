/*
 * Stand-in for the licence key verifier that LicenseVerifier imports, which no registry serves.
 * It is a licence check that can't be had here, so it always refuses: both checks return false.
 */
package com.kawansoft.v2.license.verify;

import java.io.File;

public class LicenseKeyFileVerifier {

    public LicenseKeyFileVerifier(File licenseKeyFile, String xmlContent) {
    }

    public boolean verifyExpiration(int days) {
        return false;
    }

    public boolean verify() {
        return false;
    }
}
