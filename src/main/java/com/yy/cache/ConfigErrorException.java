/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.yy.cache;

public class ConfigErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigErrorException(String message) {
		super(message);
	}
}
