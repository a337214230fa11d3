package com.yy.service.socket.server;

import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.SocketDim;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.todo.TodoInterface;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class BaseSocketServerHandler extends IoFilterAdapter implements IoHandler {

	private BaseSocketServer socketServer;
	
	private volatile Map<String, StatuscodeMap> callbacks = Collections.synchronizedMap(new LinkedHashMap<String, StatuscodeMap>());

	private volatile List<String> failedMessageIds = Collections.synchronizedList(new ArrayList<String>());

	private Timer heartBeatTimer;

	public BaseSocketServerHandler(BaseSocketServer socketServer) {
		this.socketServer = socketServer;
	}

	/**
	 * 新建session
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Logger.log(this.getServiceName() + " 新建一个会话，session[" + session.getId() + "] " + session.getRemoteAddress(), this.getLogDir());
	}

	/**
	 * 打开session
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		// 校验最大连接数
		int maxConnections = this.getSocketServer().getConfig().getMaxConnections();
		if (socketServer.getConnectedNum() >= maxConnections) {
			Logger.log(this.getServiceName() + " 会话连接数已达 " + maxConnections + " 上限", this.getLogDir());
			session.closeNow();
		}
		else {
			long sessionId = session.getId();
			OnMessage onMessageCallack = this.getSocketServer().onMessageCallback;
			if(onMessageCallack != null) {
				onMessageCallack.onSessionOpened(sessionId);
			}
			Logger.log(this.getServiceName() + " 成功打开新会话，session[" + sessionId + "]", this.getLogDir());
		}
	}

	/**
	 * 关闭session
	 */
	@Override
	public void sessionClosed(IoSession session) {
		long sessionId = session.getId();
		SessionStruct sessionStruct = socketServer.getSession(sessionId);
		Logger.log(this.getServiceName() + " 连接会话关闭，session[" + sessionId + "]", this.getLogDir());
		socketServer.removeSession(sessionId);
		OnMessage onMessageCallack = this.getSocketServer().onMessageCallback;
		if(onMessageCallack != null) {
			onMessageCallack.onSessionClosed(sessionStruct);
		}
	}

	/**
	 * 会话空闲
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Logger.log(this.getServiceName() + " 空闲，session[" + session.getId() + "]", this.getLogDir());
	}

	/**
	 * 异常处理
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Logger.log(this.getServiceName() + " 信息传递异常，session[" + session.getId() + "]，" + cause.getMessage(), this.getLogDir());
		session.closeNow();
	}

	/**
	 * 接收到数据
	 */
	@Override
	public void messageReceived(IoSession session, Object data) throws Exception {
		byte[] bytes = (byte[]) data;
		// 保持心跳
		if (KeepAliveHandler.isRequest(bytes)) {
			session.write(KeepAliveHandler.getResponse());
			return;
		}
		if (KeepAliveHandler.isResponse(bytes)) {
			return;
		}
		long sessionId = session.getId();
		Logger.log(this.getServiceName() + " 收到消息，session[" + sessionId + "]", this.getLogDir());
		try {
			new Thread(() -> {
				parseData(session, StreamData.parseBySecret(bytes, JavaConfig.getSecret(), JavaConfig.getSecretIv(), getLogDir()));
			}).start();
		} catch (Exception e) {
			Logger.printStackTrace(this.getServiceName() + " 解析异常，session[" + session.getId() + "]，" + e.getMessage(), e, this.getLogDir());
		}
	}

	/**
	 * 发送数据
	 */
	@Override
	public void messageSent(IoSession session, Object data) throws Exception {
		byte[] bytes = (byte[]) data;
		// 心跳数据不记录
		if (KeepAliveHandler.isRequest(bytes) || KeepAliveHandler.isResponse(bytes)) {
			return;
		}
		Logger.log(this.getServiceName() + " 发送数据，session[" + session.getId() + "]", this.getLogDir());
	}
	
	/**
	 * 输入关闭
	 */
	@Override
	public void inputClosed(IoSession session) throws Exception {
		Logger.log(this.getServiceName() + " 输入已关闭，session[" + session.getId() + "]", this.getLogDir());
		session.closeNow();
	}

	/**
	 * 解析数据
	 */
	private void parseData(IoSession session, StreamDataStruct streamData) {
		long sessionId = session.getId();
		// 没有参数
		if(streamData == null) {
			Logger.log(this.getServiceName() + " sessionId[" + sessionId + "] 收到一个无效数据", this.getLogDir());
			return;
		}
		// 不同命令对应不同处理
		String action = streamData.getAction();
		String streamDataString = StringUtil.substring(MapValue.toJSONString(streamData), 1000);
		Logger.log(this.getServiceName() + " receive sessionId[" + session.getId() + "] action[" + action + "]，" + streamDataString, this.getLogDir());
		// 注册
		if(action.equals("regist")) {
			MapValue streamDataParams = streamData.getParams();
			if(streamDataParams!=null) {
				String appCode = streamDataParams.getString("appCode");
				String clientId = streamDataParams.getString("clientId");
				if(StringUtil.isEmpty(appCode) || StringUtil.isEmpty(clientId)) {
					Logger.log(this.getServiceName() + " " + "appCode" + " 或 " + "clientId" + " 为空", this.getLogDir());
					return;
				}
				boolean isSuccess = socketServer.addSesseion(appCode, clientId, session);
				if(isSuccess) {
					Logger.log(this.getServiceName() + " sessionId["+ session.getId() + "]appCode["+ appCode + "]clientId["+ clientId + "] 注册成功");
					replyRegistData(appCode, clientId, session, true);
					OnMessage onMessageCallack = this.getSocketServer().onMessageCallback;
					if(onMessageCallack != null) {
						onMessageCallack.onRegisted(sessionId, streamData);
						onMessageCallack.onMessage(sessionId, streamData);
					}
				}
				else {
					// 注册失败，已存在
					replyRegistData(appCode, clientId, session, false);
				}
			}
			else {
				Logger.log(this.getServiceName() + " Session params 数据为空", this.getLogDir());
			}
		}
		// 回复
		else if(action.equals("response")) {
			this.response(streamData);
		}
		else {
			OnMessage onMessageCallack = this.getSocketServer().onMessageCallback;
			if(onMessageCallack != null) {
				onMessageCallack.onMessage(sessionId, streamData);
			}
		}
	}
	
	/**
	 * 注册结果，失败时为重复
	 */
	private void replyRegistData(String appCode, String clientId, IoSession session, boolean isSuccess) {
		// 当前会话信息
		SessionStruct sessionStruct = new SessionStruct();
		sessionStruct.setAppCode(appCode);
		sessionStruct.setClientId(clientId);
		sessionStruct.setSession(session);
		// 返回信息
		StatuscodeMap sm = new StatuscodeMap();
		sm.setCode(isSuccess ? 1 : 0);
		sm.setDescription("appCode[" + appCode + "] " + "clientId[" + clientId + "] " + (isSuccess ? "注册成功" : "注册失败，可能已存在"));
		StreamDataStruct streamData = new StreamDataStruct();
		streamData.setAction("registBack");
		streamData.setData(sm.toJson());
		this.sendHandler(sessionStruct, streamData, null);
	}

	/**
	 * 发送
	 */
	void send(String appCode, String clientId, StreamDataStruct streamData, TodoInterface<Void, Object> todo, boolean sync) {
		if(sync) {
			// 同步
			this.sendHandler(appCode, clientId, streamData, todo);
		}
		else {
			// 异步
			new Thread(() -> {
				this.sendHandler(appCode, clientId, streamData, todo);
			})
			.start();
		}
	}
	
	void sendHandler(String appCode, String clientId, StreamDataStruct streamData, TodoInterface<Void, Object> todo) {
		SessionStruct sessionStruct = socketServer.getAvailableSession(appCode, clientId, SocketDim.GET_SESSION_TIMEOUT, SocketDim.GET_SESSION_SLEEP);
		sendHandler(sessionStruct, streamData, todo);
	}
	
	/**
	 * 发送
	 */
	void sendHandler(SessionStruct sessionStruct, StreamDataStruct streamData, TodoInterface<Void, Object> todo) {
		StatuscodeMap sm = new StatuscodeMap();
		// 当前无可用连接会话
		if (sessionStruct == null) {
			sm.setDescription("当前无可用连接会话");
		}
		else {
			String streamDataString = StringUtil.substring(MapValue.toJSONString(streamData), 1000);
			Logger.log(this.getServiceName() + " send sessionId[" + sessionStruct.getSession().getId() + "] action[" + streamData.getAction() + "]，" + streamDataString, this.getLogDir());
			// 确保有messageId
			String messageId = streamData.getMessageId();
			if(StringUtil.isEmpty(messageId)) {
				messageId = StringUtil.gid();
			}
			streamData.setMessageId(messageId);
			byte[] byteData = StreamData.buildBySecret(streamData, JavaConfig.getSecret(), JavaConfig.getSecretIv(), this.getLogDir());
			try {
				sessionStruct.setBusy(true);
				sessionStruct.getSession().write(byteData);
			}
			catch(Exception e) {
				Logger.log(this.getServiceName() + " 发送失败，" + streamData, this.getLogDir());
			}
			finally {
				sessionStruct.setBusy(false);
			}
			if(todo!=null) {
				// 等待回复
				long startDate = new Date().getTime();
				boolean isTimeout = false;
				long timeout =  this.getSocketServer().getConfig().getSendTimeout() * 1000L;
				for(;;) {
					try {
						sm = callbacks.get(messageId);
						// 已收到回复，删除已收到的回复
						if(sm!=null) {
							callbacks.remove(messageId);
							break;
						}
						if(new Date().getTime() - startDate > timeout) {
							isTimeout = true;
							break;
						}
						Thread.sleep(SocketDim.RESPONSE_SLEEP);
					}
					catch(Exception e) {
						Logger.printStackTrace(getServiceName(), e, this.getLogDir());
					}
				}
				// 如果发送超时未收到回复，进行超时记录
				if(isTimeout) {
					sm = new StatuscodeMap();
					sm.setDescription("messageId[" + messageId + "] 等待返回超时");
					// 未收到数据
					failedMessageIds.add(messageId);
				}
			}
		}
		if(todo != null) {
			todo.todo(sm);
		}
	}

	/**
	 * 回复
	 */
	private void response(StreamDataStruct streamData) {
		String messageId = streamData.getMessageId();
		StatuscodeMap sm = StatuscodeMap.parse(streamData.getStringData());
		// 确认是否已超时
		int messageIdIndex = failedMessageIds.indexOf(messageId);
		// 没有超时
		if(messageIdIndex == -1) {
			callbacks.put(messageId, sm);
		}
		// 已超时，删除
		else {
			failedMessageIds.remove(messageId);
		}
	}

	Map<String, StatuscodeMap> getCallbacks() {
		return this.callbacks;
	}
	
	/**
	 * 开启心跳
	 */
	public void startHeartBeat() {
		stopHeartBeat();
		BaseSocketServer socketServer = this.getSocketServer();
		int time = socketServer.getConfig().getHearbeatInterval();
		if (time <= 0) {
			time = KeepAliveHandler.HEARBEAT_INTERVAL;
		}
		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseSocketServer socketServer = getSocketServer();
				List<SessionStruct> sessionStructList = socketServer.getSessionList(null);
				SessionStruct sessionStruct;
				IoSession session;
				for (int i = sessionStructList.size() - 1; i >= 0; i--) {
					sessionStruct = sessionStructList.get(i);
					session = sessionStruct.getSession();
					if(session != null) {
						long sessionId = session.getId();
						try {
							if (session.isConnected() && session.isActive()) {
								session.write(KeepAliveHandler.getRequest());
							} else {
								socketServer.removeSession(sessionId);
							}
						} catch (Exception e) {
							socketServer.removeSession(sessionId);
						}
					}
					else {
						sessionStructList.remove(i);
					}
				}
			}
		}, time * 1000, time * 1000);
	}

	/**
	 * 停止心跳
	 */
	public void stopHeartBeat() {
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}

	BaseSocketServer getSocketServer() {
		return socketServer;
	}
	
	/**
	 * 服务名
	 */
	private String getServiceName() {
		return this.getSocketServer().getServiceName();
	}
	
	/**
	 * 日志目录
	 */
	private String getLogDir() {
		return this.getSocketServer().getConfig().getLogDir();
	}
	
}
