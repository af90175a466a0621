/*
 * Lets finally blocks close a stream that was never opened, or fails to close, without masking the
 * original exception.
 */
package com.peldalix.app.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	/**
	 * Closes a stream that may be null, ignoring a failure to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
