package com.yy.web.webapi.permission;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.yy.TestServer;
import com.yy.web.request.permission.PermissionFactory;

/**
 * {@code @ApiAction(permission = N)} through /api of the started program. The visitor comes from the visit
 * service (api/visit/info?token=...) of the request's domain; the C-Port header, as a proxy sends it, points that
 * domain at a small HTTP server here which answers with the user whose id is the token.
 */
public class PermissionApiTest
{
    private static JSONObject call(String path, String... headers) throws Exception
    {
        String text = TestServer.request("GET", path + "&__dataType=json", null, null, headers).text();
        return text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
    }

    @Test
    public void permissionActionAllowedOrRefused() throws Exception
    {
        HttpServer visits = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        visits.createContext("/", exchange ->
        {
            String userId = exchange.getRequestURI().getQuery().replaceAll(".*token=(\\d+).*", "$1");
            byte[] body = ("{\"c\":1,\"r\":{\"factoryKey\":\"common\",\"userId\":" + userId + ",\"username\":\"permuser"
                    + userId + "\",\"token\":\"" + userId + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        visits.start();
        String port = String.valueOf(visits.getAddress().getPort());
        try
        {
            Assume.assumeTrue("/api does not answer yet", call("/api/base/dbSource/getUsingList?token=0", "C-Port", port).getIntValue("c") == 1);
            PermissionFactory.newInstance("common").addToUser(7, 9101);
            JSONObject allowed = call("/api/test/permissionProbe/secret?token=7", "C-Port", port);
            assertEquals(allowed.toString(), "opened", allowed.getString("r"));
            JSONObject refused = call("/api/test/permissionProbe/secret?token=8", "C-Port", port);
            assertEquals(refused.toString(), 2002002, refused.getIntValue("c"));
        }
        finally
        {
            PermissionFactory.remove("common");
            visits.stop(0);
        }
    }
}
