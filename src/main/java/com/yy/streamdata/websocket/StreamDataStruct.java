/*
 * Plain holder pairing an action name with an untyped data payload; either may be null.
 */
package com.yy.streamdata.websocket;

/**
 * 通信数据结构 { "action": "xxx", "data": XXX }
 * 
 * 
 */
public class StreamDataStruct {

	private String action;
	private Object data;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
