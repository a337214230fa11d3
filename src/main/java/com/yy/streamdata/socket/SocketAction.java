package com.yy.streamdata.socket;

/**
 * Action枚举
 * 
 * 
 */
public class SocketAction {
	
	public static final String REGIST = "regist";
	public static final String REGIST_BACK = "registBack";
	public static final String RESPONSE = "response";

}
