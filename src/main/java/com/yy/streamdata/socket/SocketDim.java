package com.yy.streamdata.socket;

/**
 * 常量定义
 * 
 * 
 */
public class SocketDim {
	
	public static final String APP_CODE_KEY = "appCode";
	public static final String CLIENT_ID_KEY = "clientId";
	
	public static final int GET_SESSION_TIMEOUT = 60;
	public static final int GET_SESSION_SLEEP = 1000;
	
	public static final int RESPONSE_TIMEOUT = 60;
	public static final int RESPONSE_SLEEP = 1000;

}
