package com.yy.remotedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.mina.core.session.DummySession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.yy.TestServer;
import com.yy.TestServer.Config;
import com.yy.remotedata.executor.ExecutorSocketClient;
import com.yy.remotedata.promoter.PromoterSocketClient;
import com.yy.remotedata.promoter.PromoterSocketHandler;
import com.yy.remotedata.server.RemoteDataSocketHandler;
import com.yy.remotedata.server.RemoteDataSocketServer;
import com.yy.statuscode.StatuscodeMap;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.util.MapValue;
import com.yy.web.config.WebConfig;
import com.yy.web.config.struct.FactoryDbStruct;
import com.yy.web.config.struct.FactoryStruct;
import com.yy.web.response.Responsor;

/**
 * The server and a promoter run in this JVM (the web app's configuration, factory common, plus the remortData-* keys);
 * the executor runs in its own JVM (RemoteDataNode) for factory rdexec, whose database.xml has the source rdagent on
 * MariaDB database test, a source this JVM does not have.
 */
public class RemoteDataTest
{
    private static HttpServer http;

    private static Process executor;

    private static FactoryStruct factory = new FactoryStruct();

    private static FutureTask<StatuscodeMap> noExecutor = new FutureTask<>(() -> RemoteData.dbSelect("nofactory", "rdagent", "SELECT 1"));

    @BeforeClass
    public static void start() throws Exception
    {
        TestServer.port();
        TestServer.sql("CREATE TABLE IF NOT EXISTS test.remote_data_test (id INT PRIMARY KEY, name VARCHAR(20));"
            + "REPLACE INTO test.remote_data_test VALUES (1, 'alpha'), (2, 'beta')");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/rows", exchange -> {
            byte[] body = ("{\"c\":1,\"r\":[{\"name\":\"" + exchange.getRequestURI().getQuery() + "\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        http.start();
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }

        Config.set("remortData-server-enable", 1);
        Config.set("remortData-server-serverPort", port);
        RemoteData.listen();
        Config.set("remortData-server-enable", 0);
        Config.set("remortData-promoter-enable", 1);
        Config.set("remortData-promoter-serverHost", "127.0.0.1");
        Config.set("remortData-promoter-serverPort", port);
        Config.set("remortData-promoter-num", 1);
        RemoteData.listen();

        Path dir = Paths.get("target/remotedata-executor").toAbsolutePath();
        Files.createDirectories(dir.resolve("WEB-INF"));
        Files.write(dir.resolve("WEB-INF/configs.properties"), ("appCode=yy-core\nfactoryKey=rdexec\nversions=1.0\n"
            + "secret=" + WebConfig.getSecret() + "\nsecretIv=" + WebConfig.getSecretIv() + "\n"
            + "remortData-executor-enable=1\nremortData-executor-num=1\nremortData-executor-serverHost=127.0.0.1\n"
            + "remortData-executor-serverPort=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("WEB-INF/database.xml"), ("<factories><factory key=\"rdexec\" name=\"rdexec\" version=\"1.0\">"
            + "<db id=\"rdagent\"><driver>{mariadb}</driver><host>127.0.0.1</host><port>3306</port><username>root</username>"
            + "<password></password><database>test</database></db></factory></factories>").getBytes(StandardCharsets.UTF_8));
        executor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            RemoteDataNode.class.getName(), dir + "/").redirectErrorStream(true).redirectOutput(new File("target/remotedata-executor.log")).start();
        for (int i = 0; i < 300 && !RemoteDataSocketServer.getExecutorSessions().containsKey("rdexec"); i++)
        {
            Thread.sleep(100);
        }

        // in this JVM factory rdexec has rdagent as an agentable source only
        FactoryDbStruct agentable = new FactoryDbStruct();
        agentable.setId("rdagent");
        agentable.setAgentable(true);
        factory.setKey("rdexec");
        factory.setVersion("1.0");
        factory.setDbList(Collections.singletonList(agentable));
        WebConfig.getFactories().add(factory);
        new Thread(noExecutor).start();
    }

    @AfterClass
    public static void stop()
    {
        WebConfig.getFactories().remove(factory);
        Config.set("remortData-promoter-enable", 0);
        PromoterSocketClient.shutdown();
        RemoteDataSocketServer.shutdown();
        executor.destroy();
        http.stop(0);
    }

    private static String names(List<MapValue> rows)
    {
        return rows.stream().map(row -> row.getString("name")).collect(Collectors.toList()).toString();
    }

    @Test
    public void dbSelectIsAnsweredWithTheExecutorsRows()
    {
        StatuscodeMap sm = RemoteData.dbSelect("rdexec", "rdagent", "SELECT name FROM remote_data_test ORDER BY id");
        assertEquals(sm.getDescription(), 1, sm.getCode());
        assertEquals("[alpha, beta]", names(sm.getResultAsList()));

        // a server that is also a promoter forwards to the executor itself
        Config.set("remortData-server-enable", 1);
        try
        {
            assertEquals("[beta]", names(RemoteData.dbSelect("rdexec", "rdagent", "SELECT name FROM remote_data_test WHERE id = 2").getResultAsList()));
        }
        finally
        {
            Config.set("remortData-server-enable", 0);
        }
    }

    @Test
    public void httpRequestIsAnsweredWithTheExecutorsGet()
    {
        StatuscodeMap sm = RemoteData.httpRequest("rdexec", "http://127.0.0.1:" + http.getAddress().getPort() + "/rows?promoter");
        assertEquals(sm.getDescription(), 1, sm.getCode());
        assertEquals("[promoter]", names(sm.getResultAsList()));
    }

    @Test
    public void responsorReadOnAnAgentableSourceGoesThroughTheExecutor()
    {
        MapValue params = new MapValue();
        params.put("minId", 1);
        Responsor responsor = new Responsor(null, null);
        responsor.setFactoryKey("rdexec");
        assertEquals("[beta]", names(responsor.dbSelect("rdagent", "remotedata.rows", params)));
    }

    @Test
    public void noExecutorForTheFactoryAnswersWithAnErrorCode() throws Exception
    {
        StatuscodeMap sm = noExecutor.get();
        assertEquals(0, sm.getCode());
        assertTrue(sm.getDescription(), sm.getDescription().length() > 0);
        // the answer is the sending thread's own, so no late result is left behind
        Thread.sleep(5000);
        assertTrue(PromoterSocketClient.getResults().toString(), PromoterSocketClient.getResults().isEmpty());
    }

    private static byte[] regist(String factoryKey)
    {
        StreamDataStruct regist = new StreamDataStruct();
        regist.setAction("regist");
        MapValue params = new MapValue();
        params.put("factoryKey", factoryKey);
        params.put("identity", "executor");
        regist.setParams(params);
        return StreamData.build(regist);
    }

    /** Registers executor sessions that are closed before the server handles their close. */
    private static void registClosed(String factoryKey, int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            DummySession closed = new DummySession();
            new RemoteDataSocketHandler().messageReceived(closed, regist(factoryKey));
            closed.closeNow();
        }
    }

    @Test
    public void aRequestWaitingForAnExecutorDropsItsClosedSessions() throws Exception
    {
        registClosed("rdclosed", 2);
        StreamDataStruct request = PromoterSocketHandler.buildDbSelectDataStruct("rdclosed", "rdagent", "SELECT 1");
        request.getParams().put("requestId", "rdclosed-request");
        FutureTask<StatuscodeMap> forward = new FutureTask<>(() -> RemoteDataSocketHandler.forward(request));
        new Thread(forward).start();
        for (int i = 0; i < 30 && RemoteDataSocketServer.getExecutorSessions().containsKey("rdclosed"); i++)
        {
            Thread.sleep(100);
        }
        Thread.sleep(1500);

        // an executor registers while the request waits, and answers it
        DummySession live = new DummySession();
        RemoteDataSocketHandler handler = new RemoteDataSocketHandler();
        handler.messageReceived(live, regist("rdclosed"));
        StreamDataStruct response = new StreamDataStruct();
        response.setAction("response");
        response.setParams(request.getParams());
        response.setData(StatuscodeMap.instance(1).toJson());
        handler.messageReceived(live, StreamData.build(response));
        assertEquals(1, forward.get(30, TimeUnit.SECONDS).getCode());
        handler.sessionClosed(live);
    }

    @Test
    public void heartBeatDropsEveryClosedSession() throws Exception
    {
        registClosed("rdbeat", 3);
        // the heartbeat runs every 15 seconds
        for (int i = 0; i < 170 && RemoteDataSocketServer.getExecutorSessions().containsKey("rdbeat"); i++)
        {
            Thread.sleep(100);
        }
        assertFalse(RemoteDataSocketServer.getExecutorSessions().containsKey("rdbeat"));
    }

    @Test
    public void aClosedPromoterSessionIsNoLongerUsed() throws Exception
    {
        PromoterSocketHandler handler = new PromoterSocketHandler();
        DummySession session = new DummySession();
        handler.sessionOpened(session);
        session.closeNow();
        handler.sessionClosed(session);
        assertFalse(PromoterSocketClient.getSessions().stream().anyMatch(item -> item.get("sessionId").equals(session.getId())));
    }

    @Test
    public void executorClientLeavesNoThreadBehindAfterShutdown() throws Exception
    {
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ExecutorSocketClient.init(false);
        ExecutorSocketClient.setConfig("127.0.0.1", port, 1);
        ExecutorSocketClient.setEnabled(true);
        ExecutorSocketClient.startup();
        // nothing listens on the port: the connect fails and a reconnect is due in 5 seconds
        Thread.sleep(1000);
        ExecutorSocketClient.setEnabled(false);
        List<String> left = null;
        for (int i = 0; i < 100 && (left == null || !left.isEmpty()); i++)
        {
            Thread.sleep(100);
            left = Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread) && thread.getName().startsWith("pool-"))
                .map(Thread::getName).collect(Collectors.toList());
        }
        assertEquals("[]", left.toString());
    }
}
