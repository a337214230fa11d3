/*
 * Settings holder for the socket server with defaults: port 3001, up to 100 connections, a
 * 60-second reply wait and KeepAliveHandler's heartbeat interval.
 */
package com.yy.service.socket.server;

/**
 * Socket 服务端配置类
 */
public class BaseSocketServerConfig{
	
	private String logDir = "baseSocket";

	// 端口号
	private int port = 3001;
	
	// 最大连接数
	private int maxConnections = 100;
	
	// 发送后等待回复的超时时间，单位秒
	private int sendTimeout = 60;
	// 心跳间隔，单位秒
	private int hearbeatInterval = KeepAliveHandler.HEARBEAT_INTERVAL;

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Setters store values as given with no range check, so zero or negative numbers are kept.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getSendTimeout() {
		return sendTimeout;
	}

	public void setSendTimeout(int sendTimeout) {
		this.sendTimeout = sendTimeout;
	}

	public int getHearbeatInterval() {
		return hearbeatInterval;
	}

	public void setHearbeatInterval(int hearbeatInterval) {
		this.hearbeatInterval = hearbeatInterval;
	}

	
}
