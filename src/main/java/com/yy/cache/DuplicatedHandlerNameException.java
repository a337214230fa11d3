package com.yy.cache;

public class DuplicatedHandlerNameException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DuplicatedHandlerNameException() {
		this("Handler name 重复");
	}

	public DuplicatedHandlerNameException(String message) {
		super(message);
	}

	public DuplicatedHandlerNameException(Throwable cause) {
		super(cause);
	}

	public DuplicatedHandlerNameException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicatedHandlerNameException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	
}
