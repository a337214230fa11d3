package com.yy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.util.http.struct.HttpHeaderStruct;
import com.yy.util.http.struct.HttpResponseStruct;
import com.yy.util.read.BufferedInReader;

import okhttp3.OkHttpClient;

/**
 * HttpUtil's two clients (okhttp: get/post, Apache HttpClient: doGet/doPost/doPut/doDelete) against a local server
 * whose /echo answers with JSON describing the request.
 */
public class HttpUtilTest
{
    private static final byte[] RAW = "{\"c\":1,\"r\":\"raw\"}".getBytes(StandardCharsets.UTF_8);

    private static HttpServer server;

    private static String base;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception
    {
        if (JavaConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpUtilTest::echo);
        server.createContext("/raw", exchange -> reply(exchange, "application/octet-stream", RAW));
        server.createContext("/gbk", exchange -> reply(exchange, "text/plain", "中文".getBytes("GBK")));
        server.createContext("/none", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "plain=v");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop()
    {
        server.stop(0);
    }

    private static void echo(HttpExchange exchange) throws IOException
    {
        MapValue echo = new MapValue();
        echo.put("method", exchange.getRequestMethod());
        echo.put("query", exchange.getRequestURI().getRawQuery());
        echo.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
        echo.put("test", exchange.getRequestHeaders().getFirst("X-Test"));
        echo.put("body", new String(BufferedInReader.readAsBytes(exchange.getRequestBody()), StandardCharsets.UTF_8));
        exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/");
        reply(exchange, "application/json;charset=UTF-8", echo.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** The request as /echo saw it: method, query, Content-Type, X-Test and body. */
    private static String seen(HttpResponseStruct response)
    {
        MapValue echo = response.getMapValueData();
        return echo.getString("method") + " " + echo.getString("query") + " " + echo.getString("type") + " " + echo.getString("test") + " "
                + echo.getString("body");
    }

    @Test
    public void okHttpGetAndPost() throws Exception
    {
        List<HttpHeaderStruct> headers = Arrays.asList(new HttpHeaderStruct("X-Test", "t1"));
        MapValue params = new MapValue();
        params.put("a", "1");
        HttpResponseStruct get = HttpUtil.get(base + "/echo", params, headers);
        assertEquals(200, get.getStatusCode());
        assertEquals("GET a=1 null t1 ", seen(get));
        assertEquals("abc", get.getSetCookieHeaderValue("sid"));
        assertEquals(2, get.getHeaderList("set-cookie").size());
        assertEquals("zh", get.getAllSetCookieHeaderValues().get("lang"));

        assertEquals("POST null application/x-www-form-urlencoded null a=1", seen(HttpUtil.post(base + "/echo", params)));
        List<HttpHeaderStruct> json = Arrays.asList(new HttpHeaderStruct("Content-Type", "application/json"));
        assertEquals("POST null application/json null {\"a\":\"值\"}", seen(HttpUtil.post(base + "/echo", "{\"a\":\"值\"}", json)));
        assertEquals("POST null null t1 xyz", seen(HttpUtil.post(base + "/echo", "xyz".getBytes(), headers)));
        File file = tmp.newFile("up.txt");
        Files.write(file.toPath(), "file".getBytes());
        assertEquals("POST null null t1 file", seen(HttpUtil.post(base + "/echo", file, headers)));

        // the text is read in the charset asked for; a body that is not text stays bytes and still reads as JSON
        assertEquals("中文", HttpUtil.get(base + "/gbk", null, null, (OkHttpClient) null, "GBK").getStringData());
        HttpResponseStruct raw = HttpUtil.get(base + "/raw");
        assertArrayEquals(RAW, raw.getByteData());
        assertEquals("raw", raw.getMapValueDataIgnorNull().getString("r"));
        assertEquals(1, raw.toStatuscodeMap().getCode());
    }

    @Test
    public void apacheClientMethods() throws Exception
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Test", "t2");
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        HttpResponseStruct get = HttpUtil.doGet(base + "/echo", headers, params);
        assertEquals(200, get.getStatusCode());
        assertNull(get.getByteData()); // application/json;charset=UTF-8 is kept as text
        assertEquals("GET a=1 null t2 ", seen(get));
        String form = "application/x-www-form-urlencoded; charset=UTF-8";
        assertEquals("POST null " + form + " null a=1", seen(HttpUtil.doPost(base + "/echo", params)));
        assertEquals("POST null null t2 {\"x\":1}", seen(HttpUtil.doPost(base + "/echo", headers, null, "{\"x\":1}")));
        assertEquals("PUT null " + form + " null a=1", seen(HttpUtil.doPut(base + "/echo", params)));
        assertEquals("DELETE null null null ", seen(HttpUtil.doDelete(base + "/echo")));
        assertEquals("POST null " + form + " null a=1&_method=delete", seen(HttpUtil.doDelete(base + "/echo", params)));

        HttpResponseStruct raw = HttpUtil.doGet(base + "/raw");
        assertArrayEquals(RAW, raw.getByteData());
        assertEquals("raw", raw.getMapValueData().getString("r"));

        // no body: the status and headers are kept; a cookie without attributes is read
        HttpResponseStruct none = HttpUtil.doGet(base + "/none");
        assertEquals(204, none.getStatusCode());
        assertEquals("v", none.getSetCookieHeaderValue("plain"));
        assertEquals("v", none.getAllSetCookieHeaderValues().get("plain"));
    }
}
