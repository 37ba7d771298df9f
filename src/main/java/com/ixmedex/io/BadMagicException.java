/*
 * An IOException whose message shows the found and expected bytes as colon-separated hex.
 */
package com.ixmedex.io;

import java.io.IOException;

public class BadMagicException extends IOException {
	private static String toString(byte[] array) {
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				buf.append(":");
			}
			byte b = array[i];
			// %X prints a byte unsigned and unpadded, so (byte)0xC0 gives C0 and 0x05 gives 5.
			buf.append(String.format("%X", b));
		}

		return buf.toString();
	}

	public BadMagicException(byte[] found, byte[] expected) {
		super(String.format(
				"bad magic (got '%s' instead of '%s')", toString(found), toString(expected)
				));
	}
}
