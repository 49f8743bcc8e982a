/*
 * Copies a native library from the class path to a folder on disk and loads it with System.load,
 * which accepts only the absolute path of a real file.
 */
package com.dorviza.webcenter.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads a native library that ships as a class-path resource.
 */
public class NativeLibUtil {

	/**
	 * Copies resourceDir + libName, found through the class loader of anchor, to targetDir and loads
	 * it from there. An existing copy is replaced only when overwrite is set.
	 */
	public static void loadFromClassPath(Class<?> anchor, String resourceDir, String libName, File targetDir, boolean overwrite)
			throws IOException {
		File target = new File(targetDir, libName);
		// The resource is resolved by the anchor's class loader, so the name has no leading slash
		// and resourceDir must end with a separator. For example, native/ plus libx.so.
		try (InputStream in = anchor.getClassLoader().getResourceAsStream(resourceDir + libName)) {
			if (in == null) {
				throw new FileNotFoundException("Native library not found on the class path: " + resourceDir + libName);
			}
			// If the target exists and overwrite is false, the stream is opened only to prove the
			// resource is present; the copy already on disk is loaded as it is.
			if (overwrite || !target.exists()) {
				Files.createDirectories(targetDir.toPath());
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// This runs after the stream is closed. A library that fails to load throws
		// UnsatisfiedLinkError, not the declared IOException.
		System.load(target.getAbsolutePath());
	}
}
