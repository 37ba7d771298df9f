/*
 * An IOException carrying only its caller's message.
 */
package com.ixmedex.io;

import java.io.IOException;

public class BadVersionException extends IOException {
	public BadVersionException(String message) {
		super(message);
	}
}
