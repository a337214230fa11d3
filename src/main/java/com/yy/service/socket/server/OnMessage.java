package com.yy.service.socket.server;

import com.yy.remotedata.SessionStruct;
import com.yy.streamdata.socket.StreamDataStruct;

/**
 * 处理消息抽象类
 */
public abstract class OnMessage {

	private BaseSocketServer server;
	
	public OnMessage(BaseSocketServer server) {
		this.server = server;
	}

	public BaseSocketServer getServer() {
		return server;
	}

	public void setServer(BaseSocketServer server) {
		this.server = server;
	}

	abstract public void onMessage(long sessionId, StreamDataStruct streamData);
	
	abstract public void onSessionOpened(long sessionId);
	
	abstract public void onSessionClosed(SessionStruct session);
	
	abstract public void onRegisted(long sessionId, StreamDataStruct streamData);
	
}
