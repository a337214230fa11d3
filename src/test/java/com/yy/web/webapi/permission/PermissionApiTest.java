package com.yy.web.webapi.permission;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.TestServer;
import com.yy.web.request.permission.PermissionFactory;

/**
 * {@code @ApiAction(permission = N)} through /api of the started program, for the signed-in users of the visit
 * service's stand-in (token-user is user 2, token-guest user 3)
 */
public class PermissionApiTest
{
    private static JSONObject call(String path) throws Exception
    {
        return JSON.parseObject(TestServer.get(path).text());
    }

    @Test
    public void permissionActionAllowedOrRefused() throws Exception
    {
        TestServer.port();
        try
        {
            PermissionFactory.newInstance("common").addToUser(2, 9101);
            assertEquals("opened", call("/api/test/permissionProbe/secret?token=token-user").getString("r"));
            assertEquals(2002002, call("/api/test/permissionProbe/secret?token=token-guest").getIntValue("c"));
            assertEquals(2002001, call("/api/test/permissionProbe/secret").getIntValue("c"));
        }
        finally
        {
            PermissionFactory.remove("common");
        }
    }
}
