/*
 * Holds this library's group, artifact and version identifiers as string constants.
 */
package com.sinch.xms;

public final class Version {
    public static final String GROUP_ID = "com.sinch";
    public static final String ARTIFACT_ID = "sdk-sms";
    public static final String VERSION = "1.1.6";
}
