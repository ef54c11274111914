/*
 * Version constants for the advertising module, joined as version:build by getVersionString.
 */
package ru.pelraro.mrgservice;

public class MRGSAdvertisingVersion {
    public static final String FRAMEWORK_VERSION = "4.1.7";
    public static final String FRAMEWORK_BUILD = "11249";
    public static final String PROTOCOL_VERSION = "1.0";
}
