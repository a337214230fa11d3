package com.yy.service.socket.server;

import com.yy.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * 保持心跳处理
 */
public class KeepAliveHandler {
	
	public static final int HEARBEAT_INTERVAL = 15;
	
	public static final String HEARTBEAT_REQUEST = "@HEARTBEAT_REQUEST";
	
	public static final String HEARTBEAT_RESPONSE = "@HEARTBEAT_RESPONSE";
	
	public static boolean isRequest(byte[] bytes) {
		if ((bytes.length < 100) && StringUtil.newString(bytes).equals(HEARTBEAT_REQUEST)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isResponse(byte[] bytes) {
		if ((bytes.length < 100) && StringUtil.newString(bytes).equals(HEARTBEAT_RESPONSE)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static byte[] getRequest() {
		try {
			return HEARTBEAT_REQUEST.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return HEARTBEAT_REQUEST.getBytes();
		}
	}

	public static byte[] getResponse() {
		try {
			return HEARTBEAT_RESPONSE.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return HEARTBEAT_RESPONSE.getBytes();
		}
	}
	
}
