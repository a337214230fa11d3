package com.yy.remotedata.promoter;

import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationDecoder;
import org.apache.mina.filter.codec.serialization.ObjectSerializationEncoder;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class PromoterSocketClient {
	public static final String SOCKET_NAME = "PromoterSocketClient";	
	public static final int RECONNECT_TIME = 5;// 初次启动重连时间（s）
	public static final int HOPELESS_RECONNECTION_TIME = 1800;// 失败次数过多之后，长时间重新连接时间
	public static final int MAX_RECONNECTION_TIMES = 100;// 最大快速重连次数
	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 3027;
	public static final int DEFAULT_NUM = 5;
	public static final int MAX_NUM = 10;
	
	private static boolean enabled = false;
	private static String host;
	private static int port;
	private static int num;
	
	private static boolean inited = false;
	private static boolean isRunning = false;
	private static PromoterSocketClient instance;
	
	private IoConnector connector;	
	private int reconnectTimes = 0;
	
	public static void init(boolean autoStartup)
	{		
		inited = true;
		enabled = StringUtil.unNull(WebConfig.getConfig("remortData-promoter-enable")).equals("1");
		setConfig(WebConfig.getConfig("remortData-promoter-serverHost", DEFAULT_HOST),
				NumberUtil.parseInt(WebConfig.getConfig("remortData-promoter-serverPort", "" + DEFAULT_PORT)),
				NumberUtil.parseInt(WebConfig.getConfig("remortData-promoter-num", "" + DEFAULT_NUM)));		
		
		if (enabled && autoStartup) {
			startup();
		}
	}
	
	public static void setConfig(String host, int port, int num) {
		if (num != 0) {
			if (num < 1) {
				num = 1;
			} else if (num > MAX_NUM) {
				num = MAX_NUM;
			}
		} else {
			num = DEFAULT_NUM;
		}
		PromoterSocketClient.host = StringUtil.isEmpty(host) ? DEFAULT_HOST :  host;		
		PromoterSocketClient.port = port != 0 ? port :  DEFAULT_PORT;
		PromoterSocketClient.num = num;
	}

	public static void startup() {	
		if (!isEnabled()) {
			Logger.log("ExecutorSocketClient 服务未启用，启动失败", "remoteData");
			return;
		}
		
		shutdown();
		if (instance == null) {
			instance = new PromoterSocketClient();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				instance.startHandler();
			}
		}).start();
		
		isRunning = true;
	}
	
	public static void shutdown() {
		if (instance != null) {
			instance.shutdownHandler();
			instance = null;
		}
		isRunning = false;
	}
	
	public static void restart() {
		startup();
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void setEnabled(boolean value) {
		enabled = value;
		
		if (!enabled) {
			shutdown();
		}
	}
	
	public static boolean isRunning() {
		return isRunning;
	}	
	
	private void startHandler() {	
		if (!inited) {
			init(false);
		}
		if (!isEnabled()) {
			Logger.log(SOCKET_NAME + "服务未启用", "remoteData");
		} else {
			shutdownHandler();
			
			Logger.log(SOCKET_NAME + " 开始启动", "remoteData");
			connector = new NioSocketConnector();
			ObjectSerializationDecoder decoder = new ObjectSerializationDecoder();
			decoder.accept(byte[].class.getName());
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ObjectSerializationEncoder(), decoder));
			connector.setHandler(new PromoterSocketHandler());
			
			for (int i = 0; i < num; i++) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						createSession();
					}
				}).start();
			}
		}
	}
	
	private void shutdownHandler() {
		if (connector == null || connector.isDisposing()) {
			return;
		}
		
		Map<Long, IoSession> sessions = connector.getManagedSessions();
		Iterator<Long> keys = sessions.keySet().iterator();
		while (keys.hasNext()) {
			sessions.get(keys.next()).closeNow();
		}
		connector.dispose();
	}	
	
	private void createSession() {
		try {
			ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
			IoSession session = future.getSession();
			reconnectTimes = 0;
			Logger.log(SOCKET_NAME + " 启动成功，session[" + session.getId() + "]", "remoteData");
			
			session.getCloseFuture().awaitUninterruptibly();
		} catch (Exception e) {
			Logger.log(SOCKET_NAME + " 连接失败，" + e.getMessage(), "remoteData");
		} finally {
			if (!connector.isDisposing()) {// 服务未关闭时重连
				reconnect();
			}
		}
	}
	
	private void reconnect() {
		long delay = 0;
		if (reconnectTimes < MAX_RECONNECTION_TIMES) {
			delay = RECONNECT_TIME;
		} else {
			delay = HOPELESS_RECONNECTION_TIME;
		}
		
		reconnectTimes = reconnectTimes + 1;
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(new Runnable(){
			@Override
			public void run() {
				createSession();
			}
		}, delay, TimeUnit.SECONDS);
		scheduler.shutdown();// 执行完已安排的重连后结束线程
	}
	
	public static List<MapValue> getSessions() {
		List<MapValue> result = new ArrayList<MapValue>();
		List<SessionStruct> sessions = PromoterSocketHandler.getSessions();
		if (sessions == null) {
			return result;
		}
		for (SessionStruct item : sessions) {
			MapValue itemMap = new MapValue();
			itemMap.put("sessionId", item.getSession().getId());
			itemMap.put("isBusy", item.isBusy());
			result.add(itemMap);
		}
		return result;
	}

	public static Map<String, MapValue> getCallbacks() {
		Map<String, MapValue> result = new HashMap<>();		
		Map<String, StatuscodeMap> callbacks = PromoterSocketHandler.getCallbacks();
		Iterator<String> keys = callbacks.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			StatuscodeMap sm = callbacks.get(key);
			if (sm != null) {
				result.put(key, sm.toMap());
			} else {
				result.put(key, null);
			}
		}
				
		return result;
	}
	
	public static Map<String, MapValue> getResults() {
		Map<String, MapValue> result = new HashMap<>();		
		Map<String, StatuscodeMap> callbacks = PromoterSocketHandler.getResults();
		Iterator<String> keys = callbacks.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			StatuscodeMap sm = callbacks.get(key);
			if (sm != null) {
				result.put(key, sm.toMap());
			} else {
				result.put(key, null);
			}
		}
				
		return result;
	}
}
