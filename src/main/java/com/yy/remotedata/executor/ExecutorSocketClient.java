package com.yy.remotedata.executor;

import com.yy.log.Logger;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
Executor Socket Client
 */
public class ExecutorSocketClient {

    /**
    日志前缀
     */
    public static final String SOCKET_NAME = "ExecutorSocketClient";

    /**
    每5秒尝试重连一次
     */
    public static final int RECONNECT_TIME = 5;
    /**
    超过100次尝试后，每30分钟尝试重连一次
     */
    public static final int HOPELESS_RECONNECTION_TIME = 1800;
    /**
    连续尝试重连次数
     */
    public static final int MAX_RECONNECTION_TIMES = 100;
    /**
    默认host
     */
    public static final String DEFAULT_HOST = "127.0.0.1";
    /**
    默认port
     */
    public static final int DEFAULT_PORT = 3027;
    /**
    默认num
     */
    public static final int DEFAULT_NUM = 5;
    /**
    max num
     */
    public static final int MAX_NUM = 10;
    
    /**
    是否启用
     */
    private static boolean enabled;
    /**
    ip地址
     */
    private static String host;
    /**
    端口
     */
    private static int port;
    /**
    连接session个数
     */
    private static int num;
    /**
    设置标识
     */
    private static boolean inited;
    /**
    运行状态
     */
    private static boolean isRunning;
    /**
    实例化
     */
    private static ExecutorSocketClient instance;


    /*
    connector连接器
     */
    private IoConnector connector;

    /*
    已尝试连接的次数
     */
    private int reconnectTimes = 0;
    
    /**
    初始设置
     */
    public static void init(boolean autoStartup) {
        inited = true;

        //开启状态
        enabled = StringUtil.unNull(WebConfig.getConfig("remortData-executor-enable")).equals("1");

        setConfig(WebConfig.getConfig("remortData-executor-serverHost", DEFAULT_HOST),
            NumberUtil.parseInt(WebConfig.getConfig("remortData-executor-serverPort", DEFAULT_PORT + "")),
            NumberUtil.parseInt(WebConfig.getConfig("remortData-executor-num", DEFAULT_NUM + "")));
        
        if (enabled && autoStartup) {
            startup();
        }
    }
    
    /**
    设置连接配置
     */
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

        ExecutorSocketClient.host = !StringUtil.isEmpty(host) ? host : DEFAULT_HOST;
        ExecutorSocketClient.port = port != 0 ? port : DEFAULT_PORT;
        ExecutorSocketClient.num = num;
    }
    
    /**
    启动服务
     */
    public static void startup() {
        if (!isEnabled()) {
            Logger.log(SOCKET_NAME + " 服务未启用，启动失败", "remoteData");
            return;
        }

        shutdown();

        if (instance == null) {
            instance = new ExecutorSocketClient();
        }

        //检测启动到子线程中避免阻塞
        new Thread(new Runnable() {
            public void run() {
                instance.startHandler();
            }
        }).start();

        isRunning = true;
    }

    /**
    关闭服务
     */
    public static void shutdown() {
        if (instance != null) {
            instance.shutdownHandler();
            instance = null;
        }

        isRunning = false;
    }
    
    /**
    重启服务
     */
    public static void restart() {
        startup();
    }
    
    /**
    是否启用
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
    重设开启状态
     */
    public static void setEnabled(boolean value) {
        enabled = value;

        if (!enabled) {
            shutdown();
        }
    }
    
    /**
    是否正在运行
     */
    public static boolean isRunning() {
        return isRunning;
    }
    
    /**
    开启Handler
     */
    private void startHandler() {
        if (!inited) {
            init(false);
        }

        if (!isEnabled()) {
            Logger.log(SOCKET_NAME + "服务未启用", "remoteData");
            return;
        }

        shutdownHandler();

        Logger.log(SOCKET_NAME + " 开始启动", "remoteData");

        connector = new NioSocketConnector();

        //set handler
        ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
        codecFactory.accept(byte[].class.getName());
        connector.getFilterChain().addLast("codec",
                new ProtocolCodecFilter(codecFactory));
        connector.setHandler(new ExecutorSocketHandler());

        for (int i = 0; i < num; i++) {

            //每个session在独立线程中连接
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createSession();
                }
            }).start();
        }
    }
    
    /**
    关闭
     */
    private void shutdownHandler() {
        if (connector != null && !connector.isDisposing()) {
            Map<Long, IoSession> sessions = connector.getManagedSessions();

            Iterator<Long> keys = sessions.keySet().iterator();
            while (keys.hasNext()) {
                sessions.get(keys.next()).closeNow();
            }

            connector.dispose();
        }
    }
    
    /**
    创建连接
     */
    private void createSession() {
        try {
            ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
            future.awaitUninterruptibly();

            IoSession session = future.getSession();

            //连接成功
            reconnectTimes = 0;//重置重连次数

            Logger.log(SOCKET_NAME + " 启动成功，session[" + session.getId() + "]", "remoteData");

            //持续接收消息
            session.getCloseFuture().awaitUninterruptibly();

        } catch (Exception e) {
            Logger.log(SOCKET_NAME + " 连接失败，" + e.getMessage(), "remoteData");
        } finally {
            //连接断开，服务未关闭时重连
            if (!connector.isDisposing()) {
                reconnect();
            }
        }
    }

    /**
    重连
     */
    private void reconnect() {
        long delay = 0;

        if (reconnectTimes < MAX_RECONNECTION_TIMES) {
            delay = RECONNECT_TIME;
        } else {
            //一段时间尝试一次
            delay = HOPELESS_RECONNECTION_TIME;
        }

        reconnectTimes += 1;

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            public void run() {
                createSession();
            }
        }, delay, TimeUnit.SECONDS);
        //执行完已安排的重连后结束线程
        scheduler.shutdown();
    }
    
    
}
