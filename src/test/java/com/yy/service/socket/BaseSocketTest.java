package com.yy.service.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.TestServer;
import com.yy.remotedata.SessionStruct;
import com.yy.service.socket.client.BaseSocketClient;
import com.yy.service.socket.client.BaseSocketClientConfig;
import com.yy.service.socket.server.BaseSocketServer;
import com.yy.service.socket.server.BaseSocketServerConfig;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.todo.TodoInterface;
import com.yy.util.MapValue;

/**
 * BaseSocketServer and BaseSocketClient on 127.0.0.1 with the web app's secret; clients answer "ask" with
 * "clientId:data", the server's OnMessage keeps "action:data" of what reaches it.
 */
public class BaseSocketTest
{
    private static final BaseSocketServer SERVER = new BaseSocketServer();

    private static final List<String> SERVER_GOT = new CopyOnWriteArrayList<>();

    private static final Map<BaseSocketClient, Long> OPENED = new ConcurrentHashMap<>();

    private static int port;

    @BeforeClass
    public static void start() throws Exception
    {
        TestServer.port();
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        BaseSocketServerConfig config = new BaseSocketServerConfig();
        config.setPort(port);
        config.setHearbeatInterval(1);
        SERVER.init(true, config);
        SERVER.onMessage(new com.yy.service.socket.server.OnMessage(SERVER)
        {
            public void onMessage(long sessionId, StreamDataStruct data)
            {
                SERVER_GOT.add(data.getAction() + ":" + data.getStringData());
            }

            public void onSessionOpened(long sessionId)
            {
            }

            public void onSessionClosed(SessionStruct session)
            {
            }

            public void onRegisted(long sessionId, StreamDataStruct data)
            {
            }
        });
        SERVER.startup();
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static StreamDataStruct data(String action, String text)
    {
        StreamDataStruct data = new StreamDataStruct();
        data.setAction(action);
        data.setParams(new MapValue());
        data.setData(text);
        return data;
    }

    private static BaseSocketClient client(String appCode, String clientId, List<String> got)
    {
        BaseSocketClient client = new BaseSocketClient();
        BaseSocketClientConfig config = new BaseSocketClientConfig();
        config.setPort(port);
        config.setAppCode(appCode);
        config.setClientIdCallback(none -> clientId);
        client.init(true, config);
        client.onMessage(new com.yy.service.socket.client.OnMessage(client)
        {
            public void onMessage(long sessionId, StreamDataStruct data)
            {
                got.add(data.getAction() + ":" + data.getStringData());
                client.response(data.getMessageId(), StatuscodeMap.instance(1, (Object) (clientId + ":" + data.getStringData())));
            }

            public void onSessionOpened(long sessionId)
            {
                OPENED.put(client, sessionId);
            }

            public void onSessionClosed(long sessionId)
            {
            }

            public void onBeforeRegist(long sessionId)
            {
            }
        });
        client.startup();
        return client;
    }

    private static SessionStruct session(BaseSocketClient client)
    {
        Long sessionId = OPENED.get(client);
        return sessionId == null ? null : client.getSession(sessionId);
    }

    private static TodoInterface<Void, Object> collect(List<String> answers)
    {
        return sm -> {
            answers.add(String.valueOf(((StatuscodeMap) sm).getResult()));
            Collections.sort(answers);
            return null;
        };
    }

    @Test
    public void clientsRegisterAndExchangeWithTheServer() throws Exception
    {
        BaseSocketClient one = client("socket-job", "one", new CopyOnWriteArrayList<>());
        BaseSocketClient two = client("socket-job", "two", new CopyOnWriteArrayList<>());
        await(() -> session(one) != null && session(one).isRegisted() && session(two) != null && session(two).isRegisted());
        assertEquals(2, SERVER.getSessionList("socket-job").size());

        List<String> answers = new ArrayList<>();
        SERVER.send("socket-job", "two", data("ask", "to two"), collect(answers), true);
        assertEquals("[two:to two]", answers.toString());
        answers.clear();
        SERVER.sendAll("socket-job", data("ask", "to all"), collect(answers), true);
        assertEquals("[one:to all, two:to all]", answers.toString());

        assertTrue(one.send(data("tell", "from one")));
        await(() -> SERVER_GOT.contains("tell:from one"));

        // heartbeat: the server asks every second, the client answers; nothing else is sent meanwhile
        IoSession client = session(one).getSession();
        IoSession server = SERVER.getSession("socket-job", "one").getSession();
        long asked = client.getReadMessages();
        long answered = server.getReadMessages();
        Thread.sleep(2500);
        assertTrue(client.getReadMessages() >= asked + 2);
        assertTrue(server.getReadMessages() >= answered + 2);
    }

    @Test
    public void framesWithAWrongSecretAreDropped() throws Exception
    {
        NioSocketConnector connector = new NioSocketConnector();
        ObjectSerializationCodecFactory codec = new ObjectSerializationCodecFactory();
        codec.accept(byte[].class.getName());
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        connector.setHandler(new IoHandlerAdapter());
        IoSession session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
        StreamDataStruct regist = data("regist", null);
        regist.getParams().put("appCode", "socket-wrong");
        regist.getParams().put("clientId", "wrong");
        session.write(StreamData.buildBySecret(regist, "another-secret", "another-secretIv", null));
        session.write(StreamData.buildBySecret(data("tell", "wrong secret"), "another-secret", "another-secretIv", null));
        session.write(StreamData.build(data("tell", "right secret")));
        await(() -> SERVER_GOT.contains("tell:right secret"));
        assertFalse(SERVER_GOT.contains("tell:wrong secret"));
        assertNull(SERVER.getSessionList("socket-wrong"));
        connector.dispose();
    }

    @Test
    public void clientRefusedAtRegistrationNeverCountsAsRegistered() throws Exception
    {
        BaseSocketClient first = client("socket-twice", "same", new CopyOnWriteArrayList<>());
        await(() -> session(first) != null && session(first).isRegisted());
        List<String> copyGot = new CopyOnWriteArrayList<>();
        BaseSocketClient copy = client("socket-twice", "same", copyGot);
        await(() -> session(copy) != null && session(copy).getSession().getReadMessages() > 0);
        Thread.sleep(500);
        assertFalse(session(copy).isRegisted());

        List<String> answers = new ArrayList<>();
        SERVER.sendAll("socket-twice", data("ask", "to all"), collect(answers), true);
        assertEquals("[same:to all]", answers.toString());
        assertEquals("[]", copyGot.toString());
    }

    /** A client (not started) of a port where nothing listens yet, reconnecting every second */
    private static BaseSocketClient offline(int port)
    {
        BaseSocketClient client = new BaseSocketClient();
        BaseSocketClientConfig config = new BaseSocketClientConfig();
        config.setPort(port);
        config.setReconnectTime(1);
        client.init(true, config);
        return client;
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    public void stoppedClientLeavesNoReconnectThreads() throws Exception
    {
        // the client's threads, and the reconnect schedulers they make, fall in this group
        ThreadGroup group = new ThreadGroup("offline client");
        BaseSocketClient client = offline(freePort());
        Thread starter = new Thread(group, client::startup);
        starter.start();
        starter.join();
        Thread.sleep(3500);
        client.shutdown();
        Thread.sleep(2500);
        String left = Thread.getAllStackTraces().entrySet().stream()
            .filter(e -> e.getKey().getThreadGroup() == group)
            .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().contains("ScheduledThreadPoolExecutor")))
            .map(e -> e.getKey().getName()).collect(Collectors.toList()).toString();
        assertEquals("[]", left);
    }

    @Test
    public void pollingWhileOfflineKeepsToMaxConnections() throws Exception
    {
        int free = freePort();
        BaseSocketClient client = offline(free);
        client.startup();
        Thread.sleep(500);
        for (int i = 0; i < 3; i++)
        {
            assertNull(client.getAvailableSession(0));
        }
        List<Socket> accepted = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(free))
        {
            Thread.sleep(2000);
            server.setSoTimeout(300);
            try
            {
                for (;;)
                {
                    accepted.add(server.accept());
                }
            }
            catch (SocketTimeoutException e)
            {
            }
            client.shutdown();
            for (Socket socket : accepted)
            {
                socket.close();
            }
        }
        assertEquals(1, accepted.size());
    }
}
