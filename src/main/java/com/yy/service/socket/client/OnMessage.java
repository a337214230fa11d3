package com.yy.service.socket.client;

import com.yy.streamdata.socket.StreamDataStruct;

public abstract class OnMessage {

	private BaseSocketClient client;

	/**
	 * 构造方法
	 * 
	 * @param client
	 */
	public OnMessage(BaseSocketClient client) {
		super();
		this.client = client;
	}

	/**
	 * 接收到未能自动响应的数据
	 * 
	 * @param sessionId
	 * @param data
	 */
	public abstract void onMessage(long sessionId, StreamDataStruct data);

	/**
	 * 成功连接
	 * 
	 * @param sessionId
	 */
	public abstract void onSessionOpened(long sessionId);

	/**
	 * 连接关闭
	 * 
	 * @param sessionId
	 */
	public abstract void onSessionClosed(long sessionId);

	/**
	 * 准备注册
	 * 
	 * @param sessionId
	 */
	public abstract void onBeforeRegist(long sessionId);

	public BaseSocketClient getClient() {
		return client;
	}

	public void setClient(BaseSocketClient client) {
		this.client = client;
	}
}
