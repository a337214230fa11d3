package com.yy.streamdata.websocket;

/**
 * websocket 常量定义
 * 
 * 
 */
public class WebSocketDim {

	public static final String ACTION_REGIST = "regist";
	public static final String ACTION_REGIST_BACK = "registBack";
	public static final String ACTION_RESPONSE = "response";

	public static final int GET_SESSION_TIMEOUT = 60;
	public static final int GET_SESSION_SLEEP = 1000;

	public static final int RESPONSE_TIMEOUT = 60;
	public static final int RESPONSE_SLEEP = 1000;

}
