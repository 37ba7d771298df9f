/*
 * Provides the log4j logger calls while printing each message to standard output, prefixed by its
 * level name; the variants taking a Throwable also print its stack trace to standard error.
 */
package org.apache.log4j;

public class Logger {

	/**
	 * The name is discarded, so every logger prints identically whatever class created it.
	 */
	protected Logger(String s) {
	}

	public static Logger getLogger(Class c) {
		return new Logger(c.getName());
	}


	public void error(Object message) {
		System.out.println("error: " + message);
	}

	/**
	 * The stack trace goes to a different stream from the message line.
	 */
	public void error(Object message, Throwable t) {
		System.out.println("error: " + message);
		t.printStackTrace();
	}

	public void warn(Object message) {
		System.out.println("warn: " + message);
	}

	public void warn(Object message, Throwable t) {
		System.out.println("warn: " + message);
		t.printStackTrace();
	}

	public void info(Object message) {
		System.out.println("info: " + message);
	}

	public void info(Object message, Throwable t) {
		System.out.println("info: " + message);
		t.printStackTrace();
	}

	public void debug(Object message) {
		System.out.println("debug: " + message);
	}

	public void debug(Object message, Throwable t) {
		System.out.println("debug: " + message);
		t.printStackTrace();
	}

}
