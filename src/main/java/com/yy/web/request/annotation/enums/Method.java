package com.yy.web.request.annotation.enums;

public enum Method {
	
	GET,
	POST,
	PUT,
	DELETE;
	
	/**
	 * HTTP method 名称
	 * @return
	 */
	public String value() {
		return name();
	}
	
}
