package com.yy.remotedata.promoter;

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
import com.yy.web.config.WebConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class PromoterSocketHandler extends IoFilterAdapter implements IoHandler{
	private static String sign = StringUtil.gsid(8);
	private static List<SessionStruct> sessions = Collections.synchronizedList(new ArrayList<>());
	private static Map<String, StatuscodeMap> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
	private static Map<String, StatuscodeMap> results = Collections.synchronizedMap(new LinkedHashMap<>());
	private static List<String> failedRequestIds = Collections.synchronizedList(new ArrayList<>());
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 新建一个会话，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 成功打开新会话，session[" + session.getId() + "]", "remoteData");
		regist(session);
	}

	@Override
	public void sessionClosed(IoSession session) {
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 连接会话关闭，session[" + session.getId() + "]", "remoteData");
		removeSession(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 空闲，session[" + session.getId() + "]", "remoteData");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {		
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 信息传递异常，session[" + session.getId() + "]，" + throwable.getMessage(), "remoteData");		
		removeSession(session);
		session.closeNow();
	}

	@Override
	public void messageReceived(IoSession session, Object data) throws Exception {
		if (KeepAliveHandler.isRequest((byte[])data)) {
			session.write(KeepAliveHandler.getResponse());
			return;
		} else if(KeepAliveHandler.isResponse((byte[])data)) {
			return;
		}
		long sessionId = session.getId();
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 收到消息，session[" + sessionId + "]", "remoteData");
		SessionStruct sessionStruct = getSessionStruct(sessionId);
		if (sessionStruct == null) {
			sessionStruct = new SessionStruct();
		}
		try {
			sessionStruct.setBusy(true);
			parseData(session, StreamData.parse((byte[])data));
		} catch(Exception e) {
			Logger.printStackTrace(PromoterSocketClient.SOCKET_NAME + " 解析失败，session[" + sessionId + "]", e, "remoteData");			
		} finally {
			sessionStruct.setBusy(false);
		}			
	}

	@Override
	public void messageSent(IoSession session, Object data) throws Exception {
		byte[] bytes = (byte[])data;
		if (KeepAliveHandler.isRequest(bytes) || KeepAliveHandler.isResponse(bytes)) {
			return;
		}
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 发送数据，session[" + session.getId() + "]", "remoteData");
	}
	
	@Override
	public void inputClosed(IoSession session) throws Exception {
		Logger.log(PromoterSocketClient.SOCKET_NAME + " 输入已关闭，session[" + session.getId() + "]", "remoteData");
		session.closeNow();
	}
	
	private SessionStruct getSessionStruct(long sessionId) {
		SessionStruct session = null;
		synchronized (sessions) {
			for (int i = sessions.size() - 1; i >= 0; i--) {
				SessionStruct item = sessions.get(i);
				if (item == null) {
					sessions.remove(i);
					continue;
				}
				
				if (sessionId == item.getSession().getId()) {
					sessions.remove(i);
					sessions.add(item);
					session = item;
					break;
				}
			}
		}
		return session;
	}
	
	private void regist(IoSession session) {
		StreamDataStruct streamDataStruct = new StreamDataStruct();
		streamDataStruct.setAction("regist");
		MapValue params = new MapValue();
		params.put("factoryKey", WebConfig.getDefaultFactory());
		params.put("sign", sign);
		params.put("identity", "promoter");
		streamDataStruct.setParams(params);
		send(session, streamDataStruct);
	
		SessionStruct sessionStruct = new SessionStruct();
		sessionStruct.setSession(session);
		sessionStruct.setBusy(false);
		sessions.add(sessionStruct);
	}
	
	private void parseData(IoSession session, StreamDataStruct data) {			
		String action = data.getAction();
		if (action.equals("regist")) {
			StatuscodeMap sm = StatuscodeMap.parse(StringUtil.newString(data.getData()));
			if (sm.getCode() != 1) {
				Logger.log("Socket 注册失败", "remoteData");
			}
		} else if (action.equals("response")) {
			MapValue params = data.getParams();
			String requestId = StringUtil.unNull(params.get("requestId"));
			StatuscodeMap sm = StatuscodeMap.parse(StringUtil.newString(data.getData()));
			if (sm == null) {
				sm = new StatuscodeMap();
			}
			synchronized (failedRequestIds) {
				int requestIdIndex = failedRequestIds.indexOf(requestId);
				if (requestIdIndex == -1) {
					callbacks.put(requestId, sm);
				} else {
					failedRequestIds.remove(requestIdIndex);
				}
			}
		} 
	}
	
	private static SessionStruct getSession() {
		long date = new Date().getTime();
		while(true) {
			synchronized (sessions) {
				int l = sessions.size();
				for (int i = 0; i < l; i++) {
					SessionStruct struct = sessions.get(i);
					if (struct == null) {
						sessions.remove(i);
						i--;
						l--;
						continue;
					}
					if (!struct.isBusy()) {
						sessions.remove(i);
						sessions.add(struct);
						return struct;
					}
				}
			}
			
			if (new Date().getTime() - date > 60000) {
				return null;
			} else {
				try {
					Thread.sleep(RemoteDataDim.GET_SESSION_SLEEP);
				} catch (Exception e) {
				}				
			}
		}
	}
	
	private static void removeSession(IoSession session) {
		long sessionId = session.getId();
		synchronized (sessions) {
			for (SessionStruct item : sessions) {
				if (item.getSession().getId() == sessionId) {
					sessions.remove(item);
					break;
				}
			}
		}
	}
	
	private static void send(final String factoryKey, final StreamDataStruct dataStruct, final TodoInterface<Void, StatuscodeMap> callback, boolean sync) {
		if (sync) {
			sendHandler(factoryKey, dataStruct, callback);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendHandler(factoryKey, dataStruct, callback);
				}				
			}).start();
		}
	}

	private static void sendHandler(final String factoryKey, final StreamDataStruct dataStruct, final TodoInterface<Void, StatuscodeMap> callback) {
		StatuscodeMap sm = new StatuscodeMap();
		final String requestId = StringUtil.gsid();
		MapValue params = dataStruct.getParams();
		if (params == null) {
			params = new MapValue();
			dataStruct.setParams(params);
		}
		
		params.put("sign", sign);
		params.put("requestId", requestId);
		byte[] byteData = StreamData.build(dataStruct);
		SessionStruct sessionStruct = getSession();
		if (sessionStruct != null) {
			boolean isTimeout = false;
			// 调用
			try {
				sessionStruct.setBusy(true);
				sessionStruct.getSession().write(byteData);
			} catch(Exception e) {
				Logger.printStackTrace(PromoterSocketClient.SOCKET_NAME + " 发送失败，factoryKey["+factoryKey+"]" + dataStruct, e, "remoteData");
			} finally {
				sessionStruct.setBusy(false);
			}
			
			// 等待返回数据
			long date = new Date().getTime();
			
			while(true) {
				try {
					sm = callbacks.get(requestId);
					if (sm != null) {
						callbacks.remove(requestId);
						break;
					}
					if (new Date().getTime() - date > 60000) {
						isTimeout = true;
						break;
					} else {
						Thread.sleep(RemoteDataDim.RESPONSE_SLEEP);
					}
				} catch (Exception e) {
					Logger.printStackTrace(e, "remoteData");
					// 不做处理，阻止跳出循环
				}
			}
			if(isTimeout) {
				sm = new StatuscodeMap();
				sm.setDescription("factoryKey[" + factoryKey + "] requestId[" + requestId + "] 等待返回超时");
				failedRequestIds.add(requestId);//超时之后，将 requestId 加入队列中，如果后面返回，则丢弃
			}
		} else {
			sm.setDescription("当前无可用连接会话");
		}
		
		// 回调
		callback.todo(sm);
	}
	
	private static void send(IoSession session, StreamDataStruct data) {
		long sessionId = session.getId();
		try {
			session.write(StreamData.build(data));
		} catch (Exception e) {
			Logger.log(PromoterSocketClient.SOCKET_NAME + "发送失败 ，sessionId[" + sessionId + "]" + data, "remoteData");
		}
	}
	
	public static StreamDataStruct buildDbSelectDataStruct(String factoryKey, String db, String sql) {
		StreamDataStruct struct = new StreamDataStruct();
		struct.setAction("dbSelect");
		MapValue params = new MapValue();
		params.put("factoryKey", factoryKey);
		params.put("db", db);
		struct.setParams(params);
		struct.setData(StringUtil.getBytes(sql));
		return struct;
	}
	
	public static StreamDataStruct buildHttpRequestDataStruct(String factoryKey, String url) {		
		StreamDataStruct struct = new StreamDataStruct();
		struct.setAction("httpRequest");
		MapValue params = new MapValue();
		params.put("factoryKey", factoryKey);
		params.put("url", url);
		params.put("method", "GET");
		struct.setParams(params);
		return struct;
	}
	
	
	public static void dbSelect(final String factoryKey, String db, String sql, final TodoInterface<Void, StatuscodeMap> callback) {
		StreamDataStruct streamData = buildDbSelectDataStruct(factoryKey, db, sql);
		send(factoryKey, streamData, callback, false);
	}
	
	public static StatuscodeMap dbSelect(final String factoryKey, String db, String sql) {
		final String key = StringUtil.gsid();
		dbSelect(factoryKey, db, sql, new TodoInterface<Void, StatuscodeMap>(){
			@Override
			public Void todo(StatuscodeMap sm) {
				results.put(key, sm);
				return null;
			}			
		});
		return checkResult(key);
	}
	
	public static void httpRequest(final String factoryKey, String url, final TodoInterface<Void, StatuscodeMap> callback) {
		StreamDataStruct streamData = buildHttpRequestDataStruct(factoryKey, url);
		send(factoryKey, streamData, callback, false);
	}
	
	public static StatuscodeMap httpRequest(final String factoryKey, String url) {
		final String key = StringUtil.gsid();
		httpRequest(factoryKey, url, new TodoInterface<Void, StatuscodeMap>(){
			@Override
			public Void todo(StatuscodeMap sm) {
				try {
					results.put(key, sm);
				} catch (Exception e) {
					Logger.printStackTrace(e, "remoteData");
				}				
				return null;
			}			
		});
		return checkResult(key);
	}
	
	private static StatuscodeMap checkResult(String key) {
		StatuscodeMap sm = null;
		long date = new Date().getTime();
		while(true) {
			sm = results.get(key);
			if (sm != null) {
				results.remove(key);
				break;
			} else {
				// 发送线程等待可用会话与等待返回各最多约 60 秒，超时须长于两者之和，否则其结果晚到后留在 results 中
				if (new Date().getTime() - date > 125000) {
					sm = new StatuscodeMap();
					sm.setDescription("远程请求数据超时");
					break;
				} else {
					try {
						Thread.sleep(RemoteDataDim.RESULT_WAITING_SLEEP);					
					} catch (Exception e) {}
				}
			}
		}
		
		if (sm == null) {
			sm = new StatuscodeMap();
		}
		return  sm;
	}
	
	static List<SessionStruct> getSessions() {
		synchronized (sessions) {
			return new ArrayList<>(sessions);
		}
	}
	
	static Map<String, StatuscodeMap> getCallbacks() {
		synchronized (callbacks) {
			return new LinkedHashMap<>(callbacks);
		}
	}

	static Map<String, StatuscodeMap> getResults() {
		synchronized (results) {
			return new LinkedHashMap<>(results);
		}
	}
}
