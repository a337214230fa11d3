package com.yy.remotedata.server;

import com.yy.log.Logger;
import com.yy.remotedata.RemoteDataDim;
import com.yy.remotedata.SessionStruct;
import com.yy.service.socket.server.KeepAliveHandler;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.todo.TodoInterface;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 
 * 处理MINA连接时的事件回调。 说明：RemoteDataSocket协议服务器事件处理类
 */
public class RemoteDataSocketHandler extends IoFilterAdapter implements IoHandler {

	// executorSessions、promoterSessions 及其中的列表只在类锁（RemoteDataSocketHandler.class）内访问
	private static Map<String, List<SessionStruct>>	executorSessions	= new LinkedHashMap<String, List<SessionStruct>>();	// [factoryKey, [connectSession]]
	private static Map<String, List<SessionStruct>>	promoterSessions	= new LinkedHashMap<String, List<SessionStruct>>();	// [sign, [connectSession]]
	private static Map<String, StatuscodeMap>		callbacks			= Collections.synchronizedMap(new LinkedHashMap<String, StatuscodeMap>());			// [requestId, statuscode]
	private static List<String>						failedRequestIds	= Collections.synchronizedList(new ArrayList<String>());	// [requestId]
	private static final int						CONTENT_LOG_COTOUT	= 400;										// 转发日志，content内容截取长度
	private static Timer							heartBeatTimer;

	public RemoteDataSocketHandler() {}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Logger.log("RemortDataSocketServer 新建一个会话，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Logger.log("RemortDataSocketServer 成功打开新会话，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void sessionClosed(IoSession session) {
		Logger.log("RemortDataSocketServer 连接会话关闭，session[" + session.getId() + "]", "remoteData");

		removeSession(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Logger.log("RemortDataSocketServer 空闲，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {
		Logger.log("RemortDataSocketServer 信息传递异常，session[" + session.getId() + "]，" + throwable.getMessage(), "remoteData");

		session.closeNow();
	}

	@Override
	public void messageReceived(IoSession session, Object data) throws Exception {
		if (KeepAliveHandler.isRequest((byte[]) data)) {
			session.write(KeepAliveHandler.getResponse());
			return;
		} else if (KeepAliveHandler.isResponse((byte[]) data)) {
			return;
		}

		long sessionId = session.getId();
		Logger.log("RemortDataSocketServer 收到消息，session[" + sessionId + "]", "remoteData");

		SessionStruct sessionStruct = getSessionStruct(sessionId, null);
		if (sessionStruct == null) {
			sessionStruct = new SessionStruct();
		}

		try {
			sessionStruct.setBusy(true);
			parseData(session, StreamData.parse((byte[]) data));
		} catch (Exception e) {
			Logger.printStackTrace("RemortDataSocketServer 解析异常，session[" + session.getId() + "]，" + e.getMessage(), e, "remoteData");
		} finally {
			sessionStruct.setBusy(false);
		}

	}

	@Override
	public void messageSent(IoSession session, Object data) throws Exception {
		byte[] bytes = (byte[]) data;
		if (KeepAliveHandler.isRequest(bytes) || KeepAliveHandler.isResponse(bytes)) {
			return;
		}

		Logger.log("RemortDataSocketServer 发送数据，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		Logger.log("RemortDataSocketServer 输入已关闭，session[" + session.getId() + "]", "remoteData");
		session.closeNow();
	}

	/**
	 * 查找指定sessionId对应的已注册SessionStruct，找到时执行findCallback
	 * 
	 * @param sessionId
	 * @param findCallback
	 *            参数为 [sessions, factoryKey, sessionList, item]，可为null
	 */
	private static synchronized SessionStruct getSessionStruct(long sessionId, final TodoInterface<Void, Object[]> findCallback) {
		SessionStruct session = null;

		List<Map<String, List<SessionStruct>>> list = new ArrayList<Map<String, List<SessionStruct>>>();
		list.add(executorSessions);
		list.add(promoterSessions);

		boolean isFind = false;
		for (Map<String, List<SessionStruct>> sessions : list) {
			Iterator<String> factoryKeys = sessions.keySet().iterator();
			while (factoryKeys.hasNext()) {
				String factoryKey = factoryKeys.next();
				List<SessionStruct> sessionList = sessions.get(factoryKey);
				if (sessionList == null) {
					continue;
				}
				for (int i = sessionList.size() - 1; i >= 0; i--) {
					SessionStruct item = sessionList.get(i);

					if (item == null) { // 移除空记录
						sessionList.remove(i);
						continue;
					} else {
						if (sessionId == item.getSession().getId()) {
							try {
								if (findCallback != null) {
									Object[] params = new Object[] { sessions, factoryKey, sessionList, item };
									findCallback.todo(params);
								}
							} catch (Exception e) {
								Logger.printStackTrace(e, "remoteData");
							}
							session = item;
							isFind = true;
							break;
						}
					}
				}
				// findCallback可能已修改sessions，找到后不再继续遍历
				if (isFind) {
					break;
				}
			}
			if (isFind) {
				break;
			}
		}

		return session;
	}

	/**
	 * 解析发过来的数据包，此处的数据包，即StreamDataStruct对象
	 * 
	 * @param dataStruct
	 */
	private void parseData(IoSession session, StreamDataStruct dataStruct) {
		String action = dataStruct.getAction();
		if (action.equals("regist")) {
			MapValue params = dataStruct.getParams();
			if (params != null) {
				String identity = StringUtil.unNull(params.get("identity"));
				String sign = StringUtil.unNull(params.get("sign"));
				String factoryKey = StringUtil.unNull(params.get("factoryKey"));

				if (identity.isEmpty()) {
					Logger.log("identity 标记为空", "remoteData");
					return;
				}
				if (factoryKey.isEmpty()) {
					Logger.log("factoryKey 为空", "remoteData");
					return;
				}

				addSesseion(factoryKey, sign, identity, session);
			} else {
				Logger.log("Session params 数据为空", "remoteData");
			}

		} else if (action.equals("dbSelect") || action.equals("httpRequest")) {
			forward(dataStruct, defaultForwardCallback(dataStruct), false);
		} else if (action.equals("response")) {
			response(session, dataStruct);
		}
	}

	/**
	 * 添加一条session连接会话
	 * 
	 * @param factoryKey
	 * @param sign
	 * @param identity
	 * @param session
	 */
	private static synchronized void addSesseion(String factoryKey, String sign, String identity, IoSession session) {
		List<SessionStruct> sessionList;

		// 根据身份分类添加session连接
		if (identity.equals("promoter")) {
			String key = sign;
			sessionList = promoterSessions.get(key);
			if (sessionList == null) {
				sessionList = new ArrayList<SessionStruct>();
				promoterSessions.put(key, sessionList);
			}
			Logger.log("session[" + session.getId() + "]成功注册为发起器连接，factoryKey[" + factoryKey + "]", "remoteData");
		} else {
			sessionList = executorSessions.get(factoryKey);
			if (sessionList == null) {
				sessionList = new ArrayList<SessionStruct>();
				executorSessions.put(factoryKey, sessionList);
			}
			Logger.log("session[" + session.getId() + "]成功注册为执行器连接，factoryKey[" + factoryKey + "]", "remoteData");
		}

		// 添加session到对应的列表
		SessionStruct struct = new SessionStruct();
		struct.setSession(session);
		struct.setBusy(false);
		sessionList.add(struct);
	}

	/**
	 * 获取指定factoryKey的可用的发起器连接会话，如果没有可用的会等待，超时仍没有则返回null
	 * 
	 * @param factoryKey
	 */
	private static SessionStruct getPromoterSession(String factoryKey) {
		return getSessionStruct(factoryKey, promoterSessions, "发起器", RemoteDataDim.GET_SESSION_TIMEOUT, RemoteDataDim.GET_SESSION_SLEEP);
	}

	/**
	 * 获取指定factoryKey的可用的执行器连接会话，如果没有可用的会等待，超时仍没有则返回null
	 * 
	 * @param factoryKey
	 */
	private static SessionStruct getExecutorSession(String factoryKey) {
		return getSessionStruct(factoryKey, executorSessions, "执行器", RemoteDataDim.GET_SESSION_TIMEOUT, RemoteDataDim.GET_SESSION_SLEEP);
	}

	/**
	 * 获取指定factoryKey的可用的连接会话，如果没有可用的会等待，如果超时还没有，则返回null
	 * 
	 * @param factoryKey
	 * @param sessions
	 * @param name
	 * @param timeout
	 *            超时秒数
	 * @param sleep
	 *            每次等待的毫秒数
	 */
	private static SessionStruct getSessionStruct(String factoryKey, Map<String, List<SessionStruct>> sessions, String name, int timeout, int sleep) {
		List<SessionStruct> sessionList;
		synchronized (RemoteDataSocketHandler.class) {
			sessionList = sessions.get(factoryKey);
			if (sessionList == null) {
				sessionList = new ArrayList<SessionStruct>();
				sessions.put(factoryKey, sessionList);
				Logger.log("没有可用的" + name + "连接");
			}
		}

		long date = new Date().getTime();

		while (true) {
			synchronized (RemoteDataSocketHandler.class) {
				sessionList = sessions.get(factoryKey);
				// removeSession 移除最后一个会话时会一并移除 factoryKey
				int l = sessionList != null ? sessionList.size() : 0;

				for (int i = 0; i < l; i++) {
					SessionStruct struct = sessionList.get(i);

					if (struct == null) {
						sessionList.remove(i);
						i--;
						l--;
						continue;
					}

					if (!struct.isBusy()) {
						IoSession session = struct.getSession();
						if (session.isConnected()) {
							if (session.isActive()) {
								if (!session.isClosing()) {
									sessionList.remove(i);
									sessionList.add(struct);
									return struct;
								}
							}
						}
						// removeSession 已从 sessionList 中移除该项
						removeSession(session);
						i--;
						l--;
					}
				}
			}

			// 超时
			if (new Date().getTime() - date > timeout * 1000) {
				break;
			}

			// 线程休眠等待
			try {
				Thread.sleep(sleep);
			} catch (Exception e) {}

		}

		return null;
	}

	/**
	 * 移除关闭的session
	 * 
	 * @param session
	 */
	private static void removeSession(IoSession session) {
		final long sessionId = session.getId();

		SessionStruct sessionStruct = getSessionStruct(sessionId, new TodoInterface<Void, Object[]>() {

			@Override
			public synchronized Void todo(Object[] params) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, List<SessionStruct>> sessions = (Map<String, List<SessionStruct>>) params[0];
					String factoryKey = (String) params[1];
					@SuppressWarnings("unchecked")
					List<SessionStruct> sessionList = (List<SessionStruct>) params[2];
					SessionStruct session = (SessionStruct) params[3];
					sessionList.remove(session);
					if (sessionList.size() == 0) {
						sessions.remove(factoryKey);
					}

					Logger.log("移除 factoryKey[" + factoryKey + "] session[" + sessionId + "] 会话", "remoteData");
				} catch (Exception e) {
					Logger.printStackTrace(e, "remoteData");
				}

				return null;
			}
		});

		if (sessionStruct == null) {
			Logger.log("移除 session[" + sessionId + "] 会话时，未找到相关记录，可能未成功注册过", "remoteData");
		}

	}

	/**
	 * 发送数据到指定的客户端
	 * 
	 * @param factoryKey
	 *            客户端标记
	 * @param identity
	 *            身份标记（executor / promoter）
	 * @param dataStruct
	 * @param callback
	 *            不需要返回值可为null
	 * @param sync
	 *            是否同步
	 */
	private static void send(final String factoryKey, final String requestId, final String identity, final StreamDataStruct dataStruct, final TodoInterface<Void, StatuscodeMap> callback,
			boolean sync) {

		if (sync) {
			sendHandler(factoryKey, requestId, identity, dataStruct, callback);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					sendHandler(factoryKey, requestId, identity, dataStruct, callback);
				}
			}).start();
		}
	}

	/**
	 * 发送指定数据到客户端
	 * 
	 * @param factoryKey
	 * @param requestId
	 *            请求标识，如果为空则自动生成
	 * @param identity
	 * @param dataStruct
	 * @param callback
	 */
	private static void sendHandler(String factoryKey, String requestId, String identity, StreamDataStruct dataStruct, TodoInterface<Void, StatuscodeMap> callback) {
		StatuscodeMap sm = new StatuscodeMap();

		// 获取可用的连接会话
		SessionStruct sessionStruct = null;
		String identityName;
		if (identity.equals("promoter")) {
			sessionStruct = getPromoterSession(factoryKey);
			identityName = "发起器";
		} else {
			sessionStruct = getExecutorSession(factoryKey);
			identityName = "执行器";
		}

		if (sessionStruct != null) {
			// 设置请求ID
			if (StringUtil.isEmpty(requestId)) {
				requestId = StringUtil.gsid();
			}
			MapValue params = dataStruct.getParams();
			if (params == null) {
				params = new MapValue();
				dataStruct.setParams(params);
			}
			params.put("requestId", requestId);

			// 转换数据格式
			byte[] byteData = StreamData.build(dataStruct);

			// 发送数据
			try {
				sessionStruct.setBusy(true);
				sessionStruct.getSession().write(byteData);
			} catch (Exception e) {
				Logger.log("RemortDataSocketServer发送失败 " + factoryKey + "，requestId[" + requestId + "]" + dataStruct, "remoteData");
			} finally {
				sessionStruct.setBusy(false);
			}

			// 阻塞，等待返回
			if (callback != null) {
				long date = new Date().getTime();
				boolean isTimeout = false;

				while (true) {
					try {
						sm = callbacks.get(requestId);

						if (sm != null) {
							callbacks.remove(requestId);
							break;
						}

						// 超时，返回
						if (new Date().getTime() - date > 60000) {
							isTimeout = true;
							break;
						}

						// 线程休眠
						Thread.sleep(RemoteDataDim.RESPONSE_SLEEP);
					} catch (Exception e) {
						Logger.printStackTrace(e, "remoteData");
					}
				}

				if (isTimeout) {
					sm = new StatuscodeMap();
					sm.setDescription("factoryKey[" + factoryKey + "] requestId[" + requestId + "] 等待" + identityName + "返回超时");
					failedRequestIds.add(requestId);
				}
			}

		} else {
			sm.setDescription("当前无可用" + identityName + "连接会话");
		}

		if (callback != null) {
			callback.todo(sm);
		}

	}

	/**
	 * 转发数据到远程执行，同步方法，会阻塞，等待远程返回结果，如果返回超时，会返回statuscode设置失败提示
	 * 
	 * @param dataStruct
	 */
	public static StatuscodeMap forward(StreamDataStruct dataStruct) {
		final List<StatuscodeMap> result = new ArrayList<StatuscodeMap>();

		forward(dataStruct, new TodoInterface<Void, StatuscodeMap>() {

			@Override
			public Void todo(StatuscodeMap sm) {
				if (sm == null) {
					sm = new StatuscodeMap();
					sm.setDescription("远程查询失败");
				}

				result.add(sm);
				return null;
			}
		}, true);

		if (result.size() > 0) {
			return result.get(0);
		}

		return null;
	}

	/**
	 * 转发数据到远程执行，sync为false时异步执行，不会被阻塞，返回结果会回调callback
	 * 
	 * @param dataStruct
	 * @param callback
	 *            不需要返回值可为null
	 * @param sync
	 *            是否同步
	 */
	public static void forward(StreamDataStruct dataStruct, TodoInterface<Void, StatuscodeMap> callback, boolean sync) {

		MapValue params = dataStruct.getParams();
		String factoryKey = StringUtil.unNull(params.get("factoryKey"));
		String requestId = StringUtil.unNull(params.get("requestId"));
		String action = dataStruct.getAction();

		String forwardContent = "";
		if (action.equals("dbSelect")) {
			String data = StringUtil.newString(dataStruct.getData());
			if (data.length() > CONTENT_LOG_COTOUT) {
				data = data.substring(0, CONTENT_LOG_COTOUT) + "...";
			}
			forwardContent = "params[" + params.toString() + "] sql[" + data + "]";
		}else if (action.equals("httpRequest")) {
			forwardContent = "params[" + params.toString() + "]";
		}

		Logger.log("转发到 " + factoryKey + "，" + forwardContent, "remoteData");
		send(factoryKey, requestId, "executor", dataStruct, callback, sync);
	}

	/**
	 * 默认的转发回调提供者，dbSelect\httpRequest等类型的请求默认返回
	 * 
	 * @param dataStruct
	 */
	private static TodoInterface<Void, StatuscodeMap> defaultForwardCallback(final StreamDataStruct dataStruct) {
		final MapValue params = dataStruct.getParams();
		final String factoryKey = StringUtil.unNull(params.get("factoryKey"));
		final String sign = StringUtil.unNull(params.get("sign"));
		final String requestId = StringUtil.unNull(params.get("requestId"));

		return new TodoInterface<Void, StatuscodeMap>() {

			@Override
			public Void todo(StatuscodeMap sm) {
				if (sm == null) {
					sm = new StatuscodeMap();
					sm.setDescription("远程查询失败");
				}

				String data = sm.toJson();

				Logger.log("返回内容到 " + factoryKey + "，" + data, "remoteData");
				StreamDataStruct dataStruct = new StreamDataStruct();
				dataStruct.setAction("response");
				dataStruct.setParams(params);
				dataStruct.setData(data);
				send(sign, requestId, "promoter", dataStruct, null, false);
				return null;
			}
		};
	}

	/**
	 * 处理response类型的通信，远程方，调用send发送回来的数据，处理完成后结束阻塞。
	 * 
	 * @param session
	 * @param dataStruct
	 */
	private void response(IoSession session, StreamDataStruct dataStruct) {
		MapValue params = dataStruct.getParams();
		String requestId = StringUtil.unNull(params.get("requestId"));
		StatuscodeMap sm = StatuscodeMap.parse(dataStruct.getStringData());

		// 已超时的请求移除failedRequestIds中的记录，否则保存返回结果
		synchronized (failedRequestIds) {
			int requestIdIndex = failedRequestIds.indexOf(requestId);
			if (requestIdIndex == -1) {
				callbacks.put(requestId, sm);
			} else {
				failedRequestIds.remove(requestIdIndex);
			}
		}
	}

	static synchronized Map<String, List<SessionStruct>> getExecutorSessions() {
		return copySessions(executorSessions);
	}

	static synchronized Map<String, List<SessionStruct>> getPromoterSessions() {
		return copySessions(promoterSessions);
	}

	static Map<String, StatuscodeMap> getCallbacks() {
		synchronized (callbacks) {
			return new LinkedHashMap<String, StatuscodeMap>(callbacks);
		}
	}

	/**
	 * 复制会话表，供锁外遍历
	 */
	private static Map<String, List<SessionStruct>> copySessions(Map<String, List<SessionStruct>> sessions) {
		Map<String, List<SessionStruct>> copy = new LinkedHashMap<String, List<SessionStruct>>();
		for (Map.Entry<String, List<SessionStruct>> entry : sessions.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<SessionStruct>(entry.getValue()));
		}
		return copy;
	}

	/**
	 * 启动HeartBeat检测，15秒检测一次，防止连接超时
	 */
	public static void startHeartBeat() {
		stopHeartBeat();

		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				List<Map<String, List<SessionStruct>>> sessions = new ArrayList<Map<String, List<SessionStruct>>>();
				sessions.add(executorSessions);
				sessions.add(promoterSessions);

				synchronized (RemoteDataSocketHandler.class) {
					// removeSession 会修改列表及 factoryKey，遍历其副本
					for (Map<String, List<SessionStruct>> typeSessions : sessions) {
						Iterator<String> factoryKeys = new ArrayList<String>(typeSessions.keySet()).iterator();
						while (factoryKeys.hasNext()) {
							String factoryKey = factoryKeys.next();
							List<SessionStruct> sessionList = typeSessions.get(factoryKey);

							for (SessionStruct item : new ArrayList<SessionStruct>(sessionList)) {
								IoSession session = item.getSession();
								try {
									if (session == null || !(session.isConnected() && session.isActive())) {
										removeSession(session);
									} else {
										session.write(KeepAliveHandler.getRequest());
									}
								} catch (Exception e) {
									removeSession(session);
								}
							}
						}
					}
				}
			}
		}, 15000L, 15000L);
	}

	/**
	 * 停止心跳检测
	 */
	public static void stopHeartBeat() {
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}
}
