package com.yy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.TestServer;
import com.yy.TestServer.Config;
import com.yy.statuscode.StatuscodeMap;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;
import com.yy.web.webapi.dbconfig.DBConfig;
import com.yy.web.webapi.userdevice.UserDevice;

public class ApiTest
{
    /* a Responsor whose entry method response() answers every action */
    @ApiClass(path = "test/entry")
    public static class EntryApi extends Responsor
    {
        public EntryApi(HttpServletRequest request, HttpServletResponse response)
        {
            super(request, response);
        }

        public StatuscodeMap response()
        {
            return StatuscodeMap.instance(getPath());
        }
    }

    private static JSONObject api(String path) throws Exception
    {
        return JSON.parseObject(TestServer.get("/api/" + path).text());
    }

    private static JSONObject post(String path, String form, String... headers) throws Exception
    {
        return JSON.parseObject(TestServer.request("POST", "/api/" + path, "application/x-www-form-urlencoded",
                form.getBytes(StandardCharsets.UTF_8), headers).text());
    }

    private static String query(String sql) throws Exception
    {
        try (Connection conn = DriverManager.getConnection(TestServer.JDBC); ResultSet rs = conn.createStatement().executeQuery(sql))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void builtInApis() throws Exception
    {
        JSONObject sources = api("base/dbSource/getDatabaseMap");
        assertEquals(1, sources.getIntValue("c"));
        assertEquals("yy_core", sources.getJSONObject("r").getJSONObject("common").getJSONObject("yiyuen").getString("database"));
        assertEquals(1, api("base/dbSource/getUsingList").getIntValue("c"));

        long before = api("base/visitCount/today").getJSONObject("r").getLongValue("count");
        TestServer.get("/page/index.html");
        assertTrue(api("base/visitCount/today").getJSONObject("r").getLongValue("count") >= before + 2);
        assertEquals(1, api("base/visitCount/yesterday").getIntValue("c"));
    }

    @Test
    public void userDevice() throws Exception
    {
        String uuid = "uuid-" + System.nanoTime();
        JSONObject created = post("base/userDevice/create", "type=1&uuid=" + uuid + "&deviceName=phone");
        assertEquals(1, created.getIntValue("c"));
        String deviceId = created.getJSONObject("r").getString("deviceId");
        String secret = created.getJSONObject("r").getString("deviceSecret");
        assertEquals(deviceId, post("base/userDevice/create", "type=1&uuid=" + uuid + "&deviceName=phone").getJSONObject("r").getString("deviceId"));
        assertEquals(2003002, api("base/userDevice/create?type=1&uuid=" + uuid).getIntValue("c"));
        assertNotNull(query("SELECT create_datetime FROM yy_core.user_device WHERE device_id = '" + deviceId + "'"));

        String form = "deviceId=" + deviceId + "&deviceStr=" + URLEncoder.encode(UserDevice.encrypt(deviceId, uuid, secret), "UTF-8");
        assertEquals(2002001, post("base/userDevice/bindUser", form).getIntValue("c"));
        assertEquals(1, post("base/userDevice/bindUser", form + "&token=token-user").getIntValue("c"));
        assertEquals("2", query("SELECT user_id FROM yy_core.user_device WHERE device_id = '" + deviceId + "'"));
        String other = "deviceId=" + deviceId + "&deviceStr=" + URLEncoder.encode(UserDevice.encrypt("another", uuid, secret), "UTF-8");
        assertEquals(0, post("base/userDevice/updateLastDatetime", other).getIntValue("c"));
        assertNull(query("SELECT last_datetime FROM yy_core.user_device WHERE device_id = '" + deviceId + "'"));
        assertEquals(1, post("base/userDevice/updateLastDatetime", form).getIntValue("c"));
        assertNotNull(query("SELECT last_datetime FROM yy_core.user_device WHERE device_id = '" + deviceId + "'"));
    }

    @Test
    public void outputFormats() throws Exception
    {
        assertEquals("yy", api("test/rules/list").getJSONArray("r").getJSONObject(0).getString("name"));
        assertEquals("cb({\"c\":2003004})", TestServer.get("/api/test/rules/disabled?__dataType=jsonp&callback=cb").text().replaceAll(",\"d\":\"[^\"]*\"", ""));
        assertTrue(TestServer.get("/api/test/rules/list?__dataType=jsonp").text().startsWith("callback({"));
        assertEquals("3d", TestServer.get("/api/test/rules/params?n=3&__dataType=text").text());

        String columns = URLEncoder.encode("[{\"key\":\"name\",\"name\":\"Name\",\"index\":1},{\"key\":\"count\",\"index\":2}]", "UTF-8");
        TestServer.Response excel = TestServer.get("/api/test/rules/list?__dataType=excel&filename=report&columns=" + columns);
        assertTrue(excel.header("Content-Type").startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        assertEquals("attachment; filename=\"report.xlsx\"", excel.header("Content-Disposition"));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(excel.body)))
        {
            assertEquals("Name", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals("yy", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }

        TestServer.Response options = TestServer.request("OPTIONS", "/api/test/rules/put", null, null);
        assertEquals("{\"c\":1}", options.text());
        assertEquals("*", options.header("Access-Control-Allow-Origin"));
        assertEquals(1005001, api("test/nothing/here").getIntValue("c"));
        assertEquals("anything", api("test/entry/anything").getString("r"));
    }

    @Test
    public void pathDropsOnlyTheContextPathAndBaseUri() throws Exception
    {
        TestServer.port();
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getContextPath") ? "/shop" : method.getName().equals("getRequestURI") ? "/shop/api/shop/goods/buy" : null);
        Responsor responsor = new Responsor(request, null);
        responsor.setBaseUri("/api/shop/goods/");
        assertEquals("buy", responsor.getPath());
    }

    @Test
    public void oneOfTheAllowedOriginsIsAnswered() throws Exception
    {
        Config.set("api-allowOrigin", "http://a.test, http://b.test");
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestServer.port() + "/api/test/rules/list"))
                    .header("Origin", "http://b.test").build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            assertEquals(Arrays.asList("http://b.test"), response.headers().allValues("Access-Control-Allow-Origin"));
        }
        finally
        {
            Config.set("api-allowOrigin", "*");
        }
    }

    @Test
    public void multipartFormFieldIsReadAsUtf8() throws Exception
    {
        byte[] body = "--b\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n名字\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8);
        TestServer.Response form = TestServer.request("PUT", "/api/test/rules/form", "multipart/form-data; boundary=b", body);
        assertEquals("名字", JSON.parseObject(form.text()).getJSONObject("r").getString("name"));
    }

    @Test
    public void actionRules() throws Exception
    {
        assertEquals(2002001, api("test/rules/login").getIntValue("c"));
        JSONObject user = api("test/rules/login?token=token-user").getJSONObject("r");
        assertEquals(2, user.getIntValue("userId"));
        assertEquals("en-US", user.getString("language"));
        assertEquals(2002002, api("test/rules/admin?token=token-user").getIntValue("c"));
        assertEquals(1, api("test/rules/admin?token=token-admin").getIntValue("c"));
        assertEquals(2002002, api("test/rules/sysadmin?token=token-user").getIntValue("c"));
        assertEquals(1, api("test/rules/sysadmin?token=token-admin").getIntValue("c"));

        assertEquals(2003002, api("test/rules/put").getIntValue("c"));
        assertEquals(1, JSON.parseObject(TestServer.request("PUT", "/api/test/rules/put", null, null).text()).getIntValue("c"));
        assertEquals(2003003, api("test/rules/params").getIntValue("c"));
        assertEquals(2003003, api("test/rules/params?n=abc").getIntValue("c"));
        assertEquals("5x", api("test/rules/params?n=5&s=x").getString("r"));
        assertEquals(2003003, api("test/rules/classAction").getIntValue("c"));
        assertEquals("n7", api("test/rules/classAction?n=7").getString("r"));
        assertEquals(2003004, api("test/rules/disabled").getIntValue("c"));

        JSONObject white = api("test/rules/white?a=1&b=2").getJSONObject("r");
        assertTrue(white.containsKey("a") && !white.containsKey("b"));
        JSONObject black = api("test/rules/black?a=1&b=2").getJSONObject("r");
        assertTrue(black.containsKey("a") && !black.containsKey("b"));
    }

    private static String tokenCookie(TestServer.Response response)
    {
        for (String item : response.headers.get("Set-Cookie"))
        {
            if (item.startsWith("token="))
            {
                assertTrue(item.contains("Domain=127.0.0.1") && !item.contains("127.0.0.1:"));
                return item.split(";")[0];
            }
        }
        return null;
    }

    @Test
    public void tokenIsKeptInCookie() throws Exception
    {
        String cookie = tokenCookie(TestServer.get("/api/test/rules/login?token=token-user"));
        TestServer.Response next = TestServer.request("GET", "/api/test/rules/login", null, null, "Cookie", cookie);
        assertEquals(2, JSON.parseObject(next.text()).getJSONObject("r").getIntValue("userId"));
    }

    @Test
    public void checkTokenFromServerAndDBConfig() throws Exception
    {
        TestServer.port();
        TestServer.sql("DELETE FROM yy_core.db_config WHERE config_key IN ('serverDomain.center', 'test.number', 'test.flag')");
        assertEquals("", DBConfig.getValue("serverDomain.center"));
        assertEquals(0, DBConfig.getValueAsInt("test.number"));
        assertFalse(DBConfig.getValueAsBoolean("test.flag"));
        assertEquals(2002001, api("test/rules/checked?token2=token-admin").getIntValue("c"));

        TestServer.sql("INSERT INTO yy_core.db_config VALUES ('serverDomain.center', 'http://127.0.0.1:" + TestServer.port()
                + "/'), ('test.number', '42'), ('test.flag', 'true')");
        assertEquals(42, DBConfig.getValueAsInt("test.number"));
        assertTrue(DBConfig.getValueAsBoolean("test.flag"));
        assertEquals(2002001, api("test/rules/checked?token2=unknown").getIntValue("c"));
        TestServer.Response first = TestServer.get("/api/test/rules/checked?token2=token-admin");
        assertEquals("admin", JSON.parseObject(first.text()).getJSONObject("r").getString("username"));
        String cookie = tokenCookie(first);
        TestServer.Response next = TestServer.request("GET", "/api/test/rules/login", null, null, "Cookie", cookie);
        assertEquals("admin", JSON.parseObject(next.text()).getJSONObject("r").getString("username"));
    }

    @Test
    public void visitService() throws Exception
    {
        JSONObject visitor = api("base/visit/info?token=unknown").getJSONObject("r");
        assertEquals(0, visitor.getIntValue("userId"));
        assertEquals("common", visitor.getString("factoryKey"));
        assertEquals(0, api("base/visit/switchFactory?token=token-user&factoryKey=none").getIntValue("c"));
        assertEquals(1, api("base/visit/switchFactory?token=token-user&factoryKey=common").getIntValue("c"));
        assertEquals("127.0.0.1", api("host/getAll").getJSONObject("r").getJSONObject("local").getString("ip"));
    }
}
