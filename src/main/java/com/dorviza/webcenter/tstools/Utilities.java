/*
 * Checks the free space on a file's volume. It reports SKIPPED when no size data is available, and
 * otherwise BAD or OK against a buffer given in GiB, five by default.
 */
package com.dorviza.webcenter.tstools;

import com.dorviza.util.unit.ByteUnit;

import java.io.File;

public class Utilities {
	
	public static final long SAFETYBUFFER_GB = 5;

	public static Result testStorage(final File f, final String name) {
		return testStorage(f, name, SAFETYBUFFER_GB);
	}

	public static Result testStorage(final File f, final String name, final long badBufferGB) {
		final long totalSpace = f.getTotalSpace();
		final long usableSpace = f.getUsableSpace();
		if(totalSpace <=0 && usableSpace <= 0) {
			return new Result(ResultValue.SKIPPED,
					Strings.get(Strings.Key.UTIL_nodata), null);  
		}
		
		final String remaining = Strings.get(Strings.Key.UTIL_remain, ByteUnit.GiB.fromBytes(usableSpace),  
				ByteUnit.GiB.fromBytes(totalSpace));
		
		// For example, with the default buffer of 5 and 3 GiB usable the result is BAD; usable
		// space exactly equal to the buffer counts as OK.
		if(usableSpace < ByteUnit.GiB.toBytes(badBufferGB)) {
			return new Result(ResultValue.BAD, Strings.get(Strings.Key.UTIL_less, badBufferGB,  
					name) + ": " + remaining + ".", null);
		}
		else {
			return new Result(ResultValue.OK, Strings.get(Strings.Key.UTIL_more, badBufferGB,  
					name) + ": " + remaining + ".", null);
		}
	}
}
