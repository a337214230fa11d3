package com.yy.service.socket.client;

import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.service.socket.server.KeepAliveHandler;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.todo.TodoInterface;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.util.Date;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class BaseSocketClientHandler extends IoFilterAdapter implements IoHandler {

	private BaseSocketClient socketClient;

	public BaseSocketClientHandler(BaseSocketClient socketClient) {
		super();
		this.socketClient = socketClient;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Logger.log(getServiceName() + " 新建一个会话，session[" + session.getId() + "]", getLogDir());
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		long sessionId = session.getId();
		Logger.log(getServiceName() + " 成功打开新会话，session[" + sessionId + "]", getLogDir());
		OnMessage callback = getSocketClient().onMessageCallback;
		if (callback != null) {
			callback.onSessionOpened(sessionId);
		}

		this.regist(session);
	}

	@Override
	public void sessionClosed(IoSession session) {
		long sessionId = session.getId();
		Logger.log(getServiceName() + " 连接会话关闭，session[" + sessionId + "]", getLogDir());
		socketClient.removeSession(sessionId);
		OnMessage callback = getSocketClient().onMessageCallback;
		if (callback != null) {
			callback.onSessionClosed(sessionId);
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Logger.log(getServiceName() + " 空闲，session[" + session.getId() + "]", getLogDir());
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Logger.log(getServiceName() + " 信息传递异常，session[" + session.getId() + "]，" + cause.getMessage(), getLogDir());
		session.closeNow();
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		byte[] bytes = (byte[]) message;
		/**
		 * 收到保活请求，直接返回保活响应报文
		 */
		if (KeepAliveHandler.isRequest(bytes)) {
			session.write(KeepAliveHandler.getResponse());
			return;
		}
		// 收到心跳返回数据，连接正常
		else if (KeepAliveHandler.isResponse(bytes)) {
			return;
		}

		Logger.log(getServiceName() + " 收到消息，session[" + session.getId() + "]", getLogDir());
		/**
		 * 开启独立线程解析
		 */
		try {
			Thread handler = new Thread(() -> {
				StreamDataStruct data = StreamData.parseBySecret(bytes, JavaConfig.getSecret(), JavaConfig.getSecretIv(), getLogDir());
				this.parseData(session, data);
			});

			handler.start();
		} catch (Exception e) {
			Logger.printStackTrace(getServiceName() + " 解析失败，session[" + session.getId() + "]", e, getLogDir());
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		byte[] bytes = (byte[]) message;
		// 心跳发送不做日志处理
		if (KeepAliveHandler.isRequest(bytes) || KeepAliveHandler.isResponse(bytes)) {
			return;
		}

		Logger.log(getServiceName() + " 发送数据，session[" + session.getId() + "]", getLogDir());
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		Logger.log(getServiceName() + " 输入已关闭，session[" + session.getId() + "]", getLogDir());
		session.closeNow();
	}

	/**
	 * 注册
	 * 
	 * @param session
	 */
	private void regist(IoSession session) {
		long sessionId = session.getId();
		OnMessage callback = getSocketClient().onMessageCallback;
		if (callback != null) {
			callback.onBeforeRegist(sessionId);
		}

		BaseSocketClientConfig config = getSocketClient().getConfig();
		// 默认使用当前应用ID
		String appCode = config.getAppCode();
		// 未指定时自动生成客户端标识
		String clientId = null;
		TodoInterface<String, Void> todo = config.getClientIdCallback();
		if (todo != null) {
			clientId = todo.todo(null);
		}
		if (StringUtil.isEmpty(appCode)) {
			appCode = JavaConfig.getAppCode();
		}

		if (StringUtil.isEmpty(clientId)) {
			clientId = StringUtil.gsid();
		}

		Logger.log(getServiceName() + " 注册 sessionId[" + sessionId + "]" + "appCode[" + appCode + "]clientId[" + clientId + "]", getLogDir());

		SessionStruct currentSession = new SessionStruct();
		currentSession.setAppCode(appCode);
		currentSession.setClientId(clientId);
		currentSession.setSession(session);
		currentSession.setDatetime(new Date());

		/**
		 * 注册
		 */
		socketClient.addSession(currentSession);

		/**
		 * 发送注册申请
		 */
		MapValue params = new MapValue();
		params.put("appCode", appCode);
		params.put("clientId", clientId);

		StreamDataStruct data = new StreamDataStruct();
		data.setAction("regist");
		data.setParams(params);

		this.send(session, data);
	}

	private void parseData(IoSession session, StreamDataStruct data) {
		long sessionId = session.getId();
		if (data != null) {
			String action = data.getAction();
			String json = StringUtil.substring(MapValue.toJSONString(data), 1000);
			Logger.log(getServiceName() + " receive sessionId[" + session.getId() + "] action[" + action + "]，" + json, getLogDir());

			/**
			 * 处理注册请求
			 */
			if (action.equals("registBack")) {
				String dataString = StringUtil.newString(data.getData());
				StatuscodeMap result = StatuscodeMap.parse(dataString);
				// 注册成功
				if (result.getCode() == 1) {
					BaseSocketClient client = getSocketClient();
					SessionStruct sessionObject = client.getSession(sessionId);
					if (sessionObject != null) {
						sessionObject.setRegisted(true);
						sessionObject.setRegistDatetime(new Date());
					}

					Logger.log(getServiceName() + " Socket 注册成功", getLogDir());
				} else {
					Logger.log(getServiceName() + " Socket 注册失败", getLogDir());
				}
			} else {
				/**
				 * 其它消息
				 */
				OnMessage callback = getSocketClient().onMessageCallback;
				if (callback != null) {
					callback.onMessage(sessionId, data);
				}
			}
		} else {
			Logger.log(getServiceName() + " sessionId[" + session.getId() + "] 收到一个无效数据", getLogDir());
		}
	}

	/**
	 * 发送
	 * 
	 * @param session
	 * @param data
	 * @return
	 */
	boolean send(IoSession session, StreamDataStruct data) {
		long sessionId = session.getId();

		if (StringUtil.isEmpty(data.getMessageId())) {
			data.setMessageId(StringUtil.gid());
		}

		try {
			String json = StringUtil.substring(MapValue.toJSONString(data), 1000);
			Logger.log(getServiceName() + " send sessionId[" + session.getId() + "] action[" + data.getAction() + "]，" + json,
					getLogDir());

			byte[] dataBytes = StreamData.buildBySecret(data, JavaConfig.getSecret(), JavaConfig.getSecretIv(), getLogDir());
			session.write(dataBytes);
			return true;
		} catch (Exception e) {
			Logger.printStackTrace(getServiceName() + "发送失败 " + "，sessionId[" + sessionId + "]" + data, e, getLogDir());
		}
		return false;
	}

	/**
	 * 发送消息反馈信息
	 * 
	 * @param session
	 * @param messageId
	 * @param result
	 * @return
	 */
	boolean response(IoSession session, String messageId, StatuscodeMap result) {
		StreamDataStruct data = new StreamDataStruct();
		data.setAction("response");
		data.setMessageId(messageId);
		data.setData(result.toJson());

		return this.send(session, data);
	}

	BaseSocketClient getSocketClient() {
		return socketClient;
	}

	private String getServiceName() {
		return getSocketClient().getServiceName();
	}

	private String getLogDir() {
		return getSocketClient().getConfig().getLogDir();
	}
}
