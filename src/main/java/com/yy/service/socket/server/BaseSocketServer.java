package com.yy.service.socket.server;

import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.todo.TodoInterface;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class BaseSocketServer {
	/**
	 * 缓冲区大小
	 */
	public final static int BUFFER_SIZE = 2;

	private String serviceName = "SocketServer";

	private BaseSocketServerConfig config;

	private boolean enabled;

	private boolean inited;

	private boolean isRunning;

	private SocketAcceptor acceptor;

	private DefaultIoFilterChainBuilder chain;

	OnMessage onMessageCallback;

	private BaseSocketServerHandler sessionHandler;

	/**
	 * 建立连接的会话列表，key = appCode
	 */
	private volatile Map<String, List<SessionStruct>> sessionMap = new LinkedMap<String, List<SessionStruct>>();

	/**
	 * 初始化
	 * 
	 * @param enabled
	 */
	public void init(boolean enabled, BaseSocketServerConfig config) {
		this.inited = true;
		this.enabled = enabled;
		this.config = config;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;

		if (!this.enabled) {
			this.shutdown();
		}
	}

	// 是否未关闭
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 启动
	 */
	public void startup() {
		if (!this.isEnabled()) {
			Logger.log(this.serviceName + " 服务未启用，启动失败", this.getConfig().getLogDir());
			return;
		}

		Thread thread = new Thread(() -> {
			this.startupHandler();
			sessionHandler.startHeartBeat();
		});
		thread.start();

		Logger.log("启用 " + this.serviceName + " 服务", this.getConfig().getLogDir());
	}

	/**
	 * 关闭
	 */
	public void shutdown() {
		if (this.sessionHandler != null) {
			this.sessionHandler.stopHeartBeat();
			this.shutdownHandler();

			try {
				// 关闭需要的时间
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Logger.printStackTrace(e);
			}

			Logger.log("关闭 " + this.serviceName + " 服务", this.getConfig().getLogDir());
		}
	}

	/**
	 * 重启
	 */
	public void restart() {
		this.startup();
	}

	private void startupHandler() {
		if (!inited) {
			Logger.log(this.serviceName + "服务还未初始化", this.getConfig().getLogDir());
			return;
		}

		if (!this.isEnabled()) {
			Logger.log(this.serviceName + "服务未启用", this.getConfig().getLogDir());
			return;
		}

		this.shutdown();

		Logger.log(this.serviceName + " 开始启动", this.getConfig().getLogDir());

		acceptor = new NioSocketAcceptor();
		acceptor.getSessionConfig().setReceiveBufferSize(1024 * 1024 * BUFFER_SIZE);

		chain = acceptor.getFilterChain();
		// 设置序列化编码解码器
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		// 仅接受字节数组报文
		codecFactory.accept(byte[].class.getName());
		chain.addLast("codec", new ProtocolCodecFilter(codecFactory));

		sessionHandler = new BaseSocketServerHandler(this);
		// 设置接受消息处理类
		acceptor.setHandler(sessionHandler);

		try {
			// 绑定端口
			acceptor.bind(new InetSocketAddress(this.getConfig().getPort()));
		} catch (IOException e) {
			Logger.printStackTrace(e, this.getConfig().getLogDir());
		}

		Logger.log(this.serviceName + " 启动成功，端口号 " + this.getConfig().getPort(), this.getConfig().getLogDir());
	}

	private void shutdownHandler() {
		try {
			if (this.sessionHandler != null) {
				this.sessionHandler.destroy();
				this.sessionHandler = null;
			}

			if (acceptor != null && acceptor.isActive()) {
				acceptor.dispose();
				acceptor = null;
				chain = null;
			}

			Logger.log(this.serviceName + " 已关闭", this.getConfig().getLogDir());
		} catch (Exception e) {
			Logger.printStackTrace(e, this.getConfig().getLogDir());
		}
	}

	/**
	 * 获取回调情况
	 * 
	 * @return
	 */
	public Map<String, MapValue> getCallbacks() {
		Map<String, MapValue> result = new HashMap<String, MapValue>();
		Map<String, StatuscodeMap> callbacks = this.sessionHandler.getCallbacks();
		Iterator<String> iterator = new ArrayList<String>(callbacks.keySet()).iterator();
		while (iterator.hasNext()) {
			String messageId = iterator.next();
			StatuscodeMap response = callbacks.get(messageId);
			if (response != null) {
				result.put(messageId, response.toMap());
			} else {
				result.put(messageId, null);
			}
		}

		return result;
	}

	/**
	 * 申请发送
	 * 
	 * @param appCode
	 * @param data
	 * @param callback
	 */
	public void send(String appCode, StreamDataStruct data, TodoInterface<Void, Object> callback, boolean sync) {
		this.sessionHandler.send(appCode, null, data, callback, sync);
	}

	/**
	 * 申请发送
	 * 
	 * @param appCode
	 * @param data
	 * @param callback
	 */
	public void send(String appCode, String clientId, StreamDataStruct data, TodoInterface<Void, Object> callback, boolean sync) {
		this.sessionHandler.send(appCode, clientId, data, callback, sync);
	}

	/**
	 * 申请发送
	 * 
	 * @param session
	 * @param data
	 * @param callback
	 */
	public void send(SessionStruct session, StreamDataStruct data, TodoInterface<Void, Object> callback, boolean sync) {
		if (sync) {
			this.sessionHandler.sendHandler(session, data, callback);
		} else {
			Thread thread = new Thread(() -> this.sessionHandler.sendHandler(session, data, callback));
			thread.start();
		}
	}

	/**
	 * 广播推送到所有节点
	 * 
	 * @param data
	 */
	public void sendAll(StreamDataStruct data, TodoInterface<Void, Object> callback, boolean sync) {
		this.sendAll(null, data, callback, sync);
	}

	/**
	 * 广播推送到所有节点
	 * 
	 * @param appCode
	 * @param data
	 */
	public void sendAll(String appCode, StreamDataStruct data, TodoInterface<Void, Object> callback, boolean sync) {
		List<SessionStruct> result = this.getSessionList(appCode); {
			if (result != null) {
				Logger.log("通知 appCode[" + appCode + "] 的 " + result.size() + " 个连接");

				for (SessionStruct session : new ArrayList<SessionStruct>(result)) {
					this.sessionHandler.send(session.getAppCode(), session.getClientId(), data, callback, sync);
				}
			}
		}
	}

	/**
	 * 接收到消息
	 * 
	 * @param callback
	 */
	public void onMessage(OnMessage callback) {
		this.onMessageCallback = callback;
	}

	/**
	 * 获取当前连接appCode列表
	 * 
	 * @return
	 */
	public synchronized List<String> getSessionAppCodeList() {
		List<String> result = new ArrayList<String>();
		for (String appCode : this.sessionMap.keySet()) {
			result.add(appCode);
		}

		return result;
	}

	/**
	 * 获取已连接的会话列表
	 * 
	 * @param appCode
	 * @return
	 */
	public synchronized List<SessionStruct> getSessionList(String appCode) {
		if (appCode == null) {
			List<SessionStruct> result = new ArrayList<SessionStruct>();
			for (String appCodeItem : this.sessionMap.keySet()) {
				List<SessionStruct> list = this.sessionMap.get(appCodeItem);
				result.addAll(list);
			}

			return result;
		}

		return this.sessionMap.get(appCode);
	}

	/**
	 * 获取已连接的会话
	 * 
	 * @param sessionId
	 * @return
	 */
	public synchronized SessionStruct getSession(long sessionId) {
		for (String appCode : this.sessionMap.keySet()) {
			List<SessionStruct> list = this.sessionMap.get(appCode);
			for (SessionStruct item : list) {
				if (item.getSession().getId() == sessionId) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * 获取已连接的会话
	 * 
	 * @param appCode
	 * @param clientId
	 * @return
	 */
	public synchronized SessionStruct getSession(String appCode, String clientId) {
		List<SessionStruct> list = this.getSessionList(appCode);
		if (list != null && list.size() > 0) {
			if (StringUtil.isEmpty(clientId)) {
				// 返回第一个，并将之移动到队尾，以便平均分配
				SessionStruct currentSession = list.remove(0);
				list.add(currentSession);
				return currentSession;
			} else {
				for (SessionStruct session : list) {
					if (clientId.equals(session.getClientId())) {
						list.remove(session);
						list.add(session);
						return session;
					}
				}

				return null;
			}
		}

		return null;
	}

	/**
	 * 获取目标节点可用的连接。当返回null时表示已无可用会话可用，此时需要手动检查是否已经无法服务，或等待客户端重连接再重试。
	 * 
	 * @param appCode
	 * @param clientId
	 * @param timeout
	 *            等待超时时间，单位：秒
	 * @param sleep
	 *            每次休眠时间
	 * @return
	 */
	public SessionStruct getAvailableSession(String appCode, String clientId, int timeout, int sleep) {
		SessionStruct currentSessionObject = this.getSession(appCode, clientId);
		if (currentSessionObject == null) {
			Logger.log("没有可用的 appCode[" + appCode + "] clientId[" + clientId + "]连接", this.getConfig().getLogDir());
		}

		long time = new Date().getTime();
		while (true) {
			if (currentSessionObject != null && !currentSessionObject.isBusy()) {
				IoSession session = currentSessionObject.getSession();
				if (session != null && session.isConnected() && session.isActive() && !session.isClosing()) {
					return currentSessionObject;
				}
			}

			if (new Date().getTime() - time > timeout * 1000) {
				Logger.log("获取 appCode[" + appCode + "] clientId[" + clientId + "]连接超时", this.getConfig().getLogDir());
				return null;
			}

			try {
				Thread.sleep(sleep);
			} catch (Exception e) {}

			currentSessionObject = this.getSession(appCode, clientId);
		}
	}

	/**
	 * 将会话注册
	 * 
	 * @param appCode
	 * @param clientId
	 * @param session
	 * @return
	 */
	protected synchronized boolean addSesseion(String appCode, String clientId, IoSession session) {
		// 获取当前节点的连接列表
		List<SessionStruct> sessionList = this.getSessionList(appCode);
		if (sessionList == null) {
			// 如果未存在，则创建当前节点列表
			sessionList = new ArrayList<SessionStruct>();
			this.sessionMap.put(appCode, sessionList);
		}

		// 当前节点列表中，检测当前标识是否已经存在
		for (SessionStruct item : sessionList) {
			if (item != null) {
				String appCodeItem = StringUtil.unNull(item.getAppCode());
				String clientIdItem = StringUtil.unNull(item.getClientId());
				if (appCodeItem.equals(appCode) && clientIdItem.equals(clientId)) {
					// 如果当前标识已经存在，则放弃注册
					Logger.log("appCode[" + appCode + "] clientId[" + clientId + "]已经存在", this.getConfig().getLogDir());
					return false;
				}
			}
		}

		SessionStruct sessionStruct = new SessionStruct();
		sessionStruct.setSession(session);
		sessionStruct.setAppCode(appCode);
		sessionStruct.setClientId(clientId);
		sessionStruct.setDatetime(new Date());

		if (sessionList.add(sessionStruct)) {
			// 如果添加成功
			Logger.log("session[" + session.getId() + "]成功注册", this.getConfig().getLogDir());
			return true;
		}

		return false;
	}

	/**
	 * 移除会话
	 * 
	 * @param sessionId
	 */
	protected synchronized void removeSession(long sessionId) {
		boolean success = false;
		// 遍历所有的节点
		Iterator<String> iterator = this.sessionMap.keySet().iterator();
		while (iterator.hasNext()) {
			String appCode = iterator.next();

			List<SessionStruct> sessionList = this.getSessionList(appCode);
			if (sessionList != null) {
				// 遍历当前节点中所有的连接
				for (int i = 0, l = sessionList.size(); i < l; i++) {
					SessionStruct sessionObject = sessionList.get(i);
					if (sessionObject != null) {
						IoSession session = sessionObject.getSession();
						if (session != null) {
							if (session.getId() == sessionId) {
								success = sessionList.remove(sessionObject);
								break;
							}
						} else {
							// 如果当前会话不存在，将其删除
							sessionList.remove(i);
							i--;
							l--;
						}
					} else {
						// 如果当前会话不存在，将其删除
						sessionList.remove(i);
						i--;
						l--;
					}
				}
			}
		}

		if (!success) {
			Logger.log("移除 session[" + sessionId + "] 会话时，未找到相关记录，可能未成功注册过", this.getConfig().getLogDir());
		}
	}

	/**
	 * 获取当前所有客户端连接总数
	 * 
	 * @return
	 */
	public int getConnectedNum() {
		List<SessionStruct> list = this.getSessionList(null);
		return list.size();
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public BaseSocketServerConfig getConfig() {
		return config;
	}

	public void setConfig(BaseSocketServerConfig config) {
		this.config = config;
	}
}
