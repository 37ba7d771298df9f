package com.ixmedex.io.util;

/**
 * Unchecked, so it travels up without throws clauses.
 */
public class ResetException extends RuntimeException {
	
/**
 * 
 * Signals a full reset
 * 
 */
  public ResetException() {
	  super();
  }

}
