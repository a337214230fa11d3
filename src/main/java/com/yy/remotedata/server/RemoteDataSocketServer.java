package com.yy.remotedata.server;

import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class RemoteDataSocketServer{
	
	// 服务名称
	public static final String SERVER_NAME 	= "RemortDataSocketServer";
	// 默认端口
	public static final int DEFAULT_PORT 	= 3027;
	
	private SocketAcceptor acceptor;
	private DefaultIoFilterChainBuilder chain;
	
	private static boolean enabled = false;
	private static boolean inited = false;
	private static boolean isRunning = false;
	
	private static int port = DEFAULT_PORT;
	
	private static RemoteDataSocketServer instance = null; 

	public static void init(boolean autoStartup){
		inited = true;
		enabled 	= StringUtil.unNull(WebConfig.getConfig("remortData-server-enable")).equals("1");
		setConfig(NumberUtil.parseInt(WebConfig.getConfig("remortData-server-serverPort", DEFAULT_PORT + "")));
		
		if(enabled && autoStartup){
			startup();
		}
	}
	
	/**
	 * 设置 Socket Server 参数
	 */
	public static void setConfig(int port){
		RemoteDataSocketServer.port = port != 0 ? port : DEFAULT_PORT;
	}
	
	/**
	 * 是否已启用
	 * @return
	 */
	public static boolean isEnabled(){
		return enabled;
	}

	/**
	 * 设置启用开关
	 * @param value	true:启用, false:关闭
	 */
	public static void setEnabled(boolean value){
		enabled = value;
		if(!enabled){
			shutdown();
		}
	}
	
	/**
	 * 是否启动中
	 * @return
	 */
	public static boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * 启动处理
	 */
	private void startupHandler(){
		if(!inited) init(false);
		if(!isEnabled()){
			Logger.log(SERVER_NAME + "服务未启用", "remoteData");
			return;
		}
		
		shutdown();
		Logger.log(SERVER_NAME + " 开始启动", "remoteData");
		
		acceptor = new NioSocketAcceptor();
		chain = acceptor.getFilterChain();
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		codecFactory.accept(byte[].class.getName());
		chain.addLast("codec", new ProtocolCodecFilter(codecFactory));

		acceptor.setHandler(new RemoteDataSocketHandler());
		try {
			acceptor.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			Logger.printStackTrace(e, "remoteData");
		}
		
		Logger.log(SERVER_NAME + " 启动成功，端口号" + port, "remoteData");
	}
	
	private void shutdownHandler(){
		try{
			if(acceptor != null && acceptor.isActive()){
				acceptor.dispose();
				Logger.log(SERVER_NAME + " 已关闭", "remoteData");
			}
		}
		catch(Exception e){
			Logger.printStackTrace(e, "remoteData");
		}
	}
	
	public static void startup(){
		if(!isEnabled()){
			Logger.log("RemoteDataSocketServer 服务未启用，启动失败", "remoteData");
			return;
		}
		if(instance == null) instance = new RemoteDataSocketServer();
		new Thread(new Runnable(){
			@Override
			public void run() {
				instance.startupHandler();
				RemoteDataSocketHandler.startHeartBeat();
			}
		}).start();
	}
	
	public static void shutdown(){
		if(instance != null){
			instance.shutdownHandler();
			RemoteDataSocketHandler.stopHeartBeat();
		}
	}
	
	public static void restart(){
		startup();
	}
	
	/**
	 * 获取执行者连接 Session
	 * @return
	 */
	public static Map<String, List<MapValue>> getExecutorSessions(){
		Map<String, List<MapValue>> result = new HashMap<String, List<MapValue>>();
		
		Map<String, List<SessionStruct>> map = RemoteDataSocketHandler.getExecutorSessions();
		Iterator<String> keys = map.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			List<SessionStruct> sessions = map.get(key);
			if(sessions != null){
				List<MapValue> list = new ArrayList<MapValue>();
				for(SessionStruct item:sessions){
					MapValue itemMap = new MapValue();
					itemMap.put("sessionId", item.getSession().getId());
					itemMap.put("isBusy", item.isBusy());
					list.add(itemMap);
				}
				result.put(key, list);
			}
		}
		
		return result;
	}

	/**
	 * 获取推动者连接 Session
	 * @return
	 */
	public static Map<String, List<MapValue>> getPromoterSessions(){
		Map<String, List<MapValue>> result = new HashMap<String, List<MapValue>>();
		
		Map<String, List<SessionStruct>> map = RemoteDataSocketHandler.getPromoterSessions();
		Iterator<String> keys = map.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			List<SessionStruct> sessions = map.get(key);
			if(sessions != null){
				List<MapValue> list = new ArrayList<MapValue>();
				for(SessionStruct item:sessions){
					MapValue itemMap = new MapValue();
					itemMap.put("sessionId", item.getSession().getId());
					itemMap.put("isBusy", item.isBusy());
					list.add(itemMap);
				}
				result.put(key, list);
			}
		}
		
		return result;
	}
	
	/**
	 * 获取回调缓存
	 * @return
	 */
	public static Map<String, MapValue> getCallbacks(){
		Map<String, MapValue> result = new HashMap<String, MapValue>();

		Map<String, StatuscodeMap> callbacks = RemoteDataSocketHandler.getCallbacks();
		Iterator<String> keys = callbacks.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			StatuscodeMap sm = callbacks.get(key);
			if(sm != null){
				result.put(key, sm.toMap());
			}
			else{
				result.put(key, null);
			}
		}
		
		return result;
	}
}
