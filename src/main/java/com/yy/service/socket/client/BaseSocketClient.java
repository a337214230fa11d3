package com.yy.service.socket.client;

import com.yy.log.Logger;
import com.yy.remotedata.SessionStruct;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.SocketDim;
import com.yy.streamdata.socket.StreamDataStruct;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Socket 客户端基类
 */
public class BaseSocketClient{
	
	// 最大缓存大小（m）
	public static final int BUFFER_SIZE = 2;
	
	// 服务名称
	private String serviceName = "SocketServer";
	// 等待获可用连接超时时长，秒
	public final int DEFAULT_WAIT_GET_SESSION_TIMEOUT = 30;
	
	private BaseSocketClientConfig config;
	private boolean enabled;
	private boolean inited;
	private volatile boolean isRunning;

	private IoConnector connector;
	private int reconnectTimes = 0;
	// 维持会话（含重连）的线程数
	private AtomicInteger sessionThreads = new AtomicInteger();
	
	private List<SessionStruct> sessionList = new ArrayList<SessionStruct>();

	OnMessage onMessageCallback;
	private BaseSocketClientHandler sessionHandler;
	
	/**
	 * 初始化
	 * @param enabled
	 * @param config
	 */
	public void init(boolean enabled, BaseSocketClientConfig config){
		inited 			= true;
		this.enabled 	= enabled;
		this.config 	= config;
	}
	
	/**
	 * 服务启动
	 */
	public void startup(){
		if(!isEnabled()){
			Logger.log(this.serviceName + " 服务未启用，启动失败", getConfig().getLogDir());
			return;
		}
		
		shutdown();		
		
		isRunning = true;
		
		// 新开线程启动服务
		Thread newThread = new Thread(new Runnable(){
			@Override
			public void run() {
				startHandler();
			}
		});
		newThread.start();
		
		Logger.log("启动 " + serviceName + " 服务", getConfig().getLogDir());
	}
	
	/**
	 * 服务关闭
	 */
	public void shutdown(){
		if(connector != null){
			isRunning = false;
			shutdownHandler();
			Logger.log("关闭 " + serviceName + " 服务", getConfig().getLogDir());
		}
	}

	/**
	 * 服务重启，包含自动启用操作
	 */
	public void restart(){
		startup();
	}
	
	/**
	 * 是否已启用
	 * @return
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * 设置启用开关
	 * @param value	true:启用, false:关闭
	 */
	public void setEnabled(boolean value){
		enabled = value;
		if(!enabled){
			shutdown();
		}
	}
	
	/**
	 * 是否已启动中 
	 * @return
	 */
	public boolean isRunning(){
		return isRunning;
	}

	/**
	 * 启动处理
	 */
	private void startHandler(){
		if(!inited){
			Logger.log(this.serviceName + "服务还未初始化", getConfig().getLogDir());
			return;
		}
		if(!isEnabled()){
			Logger.log(this.serviceName + "服务未启用", getConfig().getLogDir());
			return;
		}

		shutdownHandler();		
		Logger.log(this.serviceName + " 开始启动", getConfig().getLogDir());
		
		connector = new NioSocketConnector();
		connector.getSessionConfig().setMaxReadBufferSize(1024 * 1024 * BUFFER_SIZE);
		
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		codecFactory.accept(byte[].class.getName());
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
		connector.setHandler(sessionHandler = new BaseSocketClientHandler(this));
		
		// 建立初始化会话
		for(int i=0; i<getConfig().getMinConnections(); i++){
			createSessionThread();
		}
	}
	
	/**
	 * 关闭处理
	 */
	private void shutdownHandler(){
		if(connector != null && !connector.isDisposing()){
			Map<Long, IoSession> sessions = connector.getManagedSessions();
			Iterator<Long> keys = sessions.keySet().iterator();
			while( keys.hasNext() ){
				sessions.get( keys.next() ).closeNow();
			}
			
			connector.dispose();
		}
	}
	
	/**
	 * 创建 session 线程
	 */
	private Thread createSessionThread(){
		sessionThreads.incrementAndGet();
		Thread thread = new Thread( new Runnable(){
			@Override
			public void run() {
				try {
					createSession();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		} );
		thread.start();
		return thread;
	}
	
	/**
	 * 创建会话
	 */
	private void createSession(){
		IoSession session = null;
		try{
			BaseSocketClientConfig config = getConfig();
			
			ConnectFuture future = connector.connect(new InetSocketAddress(config.getHost(), config.getPort()));
			future.awaitUninterruptibly();
			
			session = future.getSession();
			
			// 连接成功，重置重连接计数器
			reconnectTimes = 0;
			
			Logger.log(this.serviceName + " 启动成功，session[" + session.getId() + "] host[" + config.getHost() + "] port[" + config.getPort() + "]", getConfig().getLogDir());
			
			session.getCloseFuture().awaitUninterruptibly();
		}
		catch(Exception e){
			Logger.log(this.serviceName + " 连接失败，" + e.getMessage(), getConfig().getLogDir());
		}
		finally{
			session = null;
			reconnect();
		}
	}
	
	/**
	 * 重连处理
	 */
	private void reconnect(){
		// 服务已关闭或停用，不再重连
		if(!isRunning || !isEnabled()){
			sessionThreads.decrementAndGet();
			return;
		}
		//重新连接机制
		long delay 						= 0;
		if( reconnectTimes < getConfig().getMaxReconnectionTimes() ){
			// 常规重连方式
			delay 						= getConfig().getReconnectTime();
		}
		else{
			// 无望重连方式
			delay 						= getConfig().getHopelessReconnectionTime();
		}
		
		reconnectTimes++;
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(new Runnable(){			
			@Override
			public void run() {
				createSession();
			}
		}, delay, TimeUnit.SECONDS);
		// 执行完已排定的重连后结束线程
		executor.shutdown();
	}
	
	/**
	 * 发送流数据
	 * @param streamData
	 * @return	true:发送成功, false:发送失败
	 */
	public boolean send(StreamDataStruct streamData){
		SessionStruct session = getAvailableSession(0);
		boolean result = false;
		if(session != null){
			try{
				session.setBusy(true);
				result = sessionHandler.send(session.getSession(), streamData);
			}
			finally{
				session.setBusy(false);
			}
		}
		return result;
	}
	
	/**
	 * 回复消息
	 * @param messageId 
	 * @param sm
	 * @return
	 */
	public boolean response(String messageId, StatuscodeMap sm){
		SessionStruct session = getAvailableSession(0);
		boolean result = false;
		if(session != null){
			try{
				session.setBusy(true);
				result = sessionHandler.response(session.getSession(), messageId, sm);
			}
			finally{
				session.setBusy(false);
			}
		}
		return result;
	}

	
	/**
	 * 客户在 BaseSocketClient 中需要监听接收到的消息需要调用此方法，值为 null 为不监听
	 * @param callback
	 */
	public void onMessage(OnMessage callback){
		onMessageCallback = callback;
	}
	
	/**
	 * 等待获取可用的 Session
	 * @param sessionId 会话ID，0为不限定
	 * @return
	 */
	public SessionStruct waitGetAvailableSession(long sessionId){
		SessionStruct session = null;
		long datetime = new Date().getTime();

		while(true){
			// 获取可用连接
			session = getAvailableSession(sessionId);
			if(session != null){
				break;
			}
			else{
				// 延迟1000豪秒
				if( (new Date().getTime() - datetime) / 1000 < DEFAULT_WAIT_GET_SESSION_TIMEOUT ){
					try {
						Thread.sleep(SocketDim.GET_SESSION_SLEEP);
					} catch (InterruptedException e) {
						Logger.printStackTrace(e);
						break;
					}						
				}
				else{
					break;
				}
			}
		}
		return session;
	}
	
	/**
	 * 获取可用的 Session
	 * @param sessionId 会话ID，0为不限定
	 * @return
	 */
	public synchronized SessionStruct getAvailableSession(long sessionId){
		SessionStruct session = null;
		
		for(SessionStruct item:sessionList){
			if(sessionId == 0){
				if(!item.isBusy()){
					session = item;
					break;
				}
			}
			else if(item.getSession().getId() == sessionId){
				session = item;
				break;
			}
		}		
		
		if(session != null){
			// 重新排序，将可用的 session 放在队尾			
			if(sessionList.remove(session)){
				sessionList.add(session);
			}
		}
		
		if(session == null && sessionThreads.get() < getConfig().getMaxConnections()){
			// 建立新 Session 
			createSessionThread();
		}
		
		return session;
	}
	
	/**
	 * 获取指定 Session
	 * @param sessionId 会话ID
	 * @return
	 */
	public synchronized SessionStruct getSession(long sessionId){
		for(SessionStruct item:sessionList){
			if(item != null && item.getSession().getId() == sessionId){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 添加 Session
	 * @param session
	 */
	synchronized boolean addSession(SessionStruct session){
		sessionList.add(session);
		return true;
	}
	
	/**
	 * 删除 Session
	 * @param sessionId
	 */
	synchronized boolean removeSession(long sessionId){
		for(SessionStruct item:sessionList){
			if(item.getSession().getId() == sessionId){
				return sessionList.remove(item);
			}
		}
		return false;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public BaseSocketClientConfig getConfig() {
		return config;
	}

	public void setConfig(BaseSocketClientConfig config) {
		this.config = config;
	}


}
