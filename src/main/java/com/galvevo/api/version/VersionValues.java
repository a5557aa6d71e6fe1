/*
 * Constant version strings, two of which Version.PRODUCT copies into its VERSION and DATE fields.
 */
package com.galvevo.api.version;

public class VersionValues {

    public static final String VERSION = "v1.1-BETA";

    public static final String BUILD = "";

    public static final String DATE = "";
}
