package com.yy.util.http.struct;

public class HttpHeaderStruct {
	private String name;
	private String value;

	public HttpHeaderStruct(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
