package com.yy.service.socket.client;

import com.yy.todo.TodoInterface;

/**
 * Socket 客户端配置类
 */
public class BaseSocketClientConfig{
	
	private String logDir = "baseSocket";

	// 主机地址
	private String host = "127.0.0.1";
	// 端口号
	private int port = 3001;
	
	// 最小连接数
	private int minConnections = 1;
	// 最大连接数
	private int maxConnections = 1;
	
	// 同一IP,端口重连时间，单位秒
	private int reconnectTime = 5;
	// 无望重连时间，单位秒
	private int hopelessReconnectionTime = 1800;
	// 最大重连次数，当连续重连过这么多次时，启用无望重连
	private int maxReconnectionTimes = 100;

	// 应用标识
	private String appCode;
	// 应用客户端ID回调
	private TodoInterface<String, Void> clientIdCallback;

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMinConnections() {
		return minConnections;
	}

	public void setMinConnections(int minConnections) {
		this.minConnections = minConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getReconnectTime() {
		return reconnectTime;
	}

	public void setReconnectTime(int reconnectTime) {
		this.reconnectTime = reconnectTime;
	}

	public int getHopelessReconnectionTime() {
		return hopelessReconnectionTime;
	}

	public void setHopelessReconnectionTime(int hopelessReconnectionTime) {
		this.hopelessReconnectionTime = hopelessReconnectionTime;
	}

	public int getMaxReconnectionTimes() {
		return maxReconnectionTimes;
	}

	public void setMaxReconnectionTimes(int maxReconnectionTimes) {
		this.maxReconnectionTimes = maxReconnectionTimes;
	}
	
	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
	public TodoInterface<String, Void> getClientIdCallback() {
		return clientIdCallback;
	}

	public void setClientIdCallback(TodoInterface<String, Void> clientIdCallback) {
		this.clientIdCallback = clientIdCallback;
	}

	
}
