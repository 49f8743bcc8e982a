/*
 * Fixes the folder wcr-native under java.io.tmpdir, resolved once when the class loads.
 */
package com.dorviza.webcenter.productinfo;

import java.io.File;

/**
 * Where native libraries are copied to before they are loaded.
 */
public class WCRNativeUtils {

	public static final File RUNTIME_NATIVE_DIR = new File(System.getProperty("java.io.tmpdir"), "wcr-native");
}
