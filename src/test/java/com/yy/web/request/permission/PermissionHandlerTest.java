package com.yy.web.request.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.cache.CacheConfig;
import com.yy.cache.CacheItem;

public class PermissionHandlerTest
{
    @BeforeClass
    public static void outsideWebApp()
    {
        CacheItem.outsideWebApp();
    }

    @Test
    public void userPermissionsSavedAndChecked() throws Exception
    {
        PermissionHandler permissions = PermissionFactory.newInstance("permtest-memory");
        assertSame(permissions, PermissionFactory.get("permtest-memory"));
        permissions.addToUser(7, new int[] {1, 2});
        permissions.add(new int[] {5, 6});
        assertTrue(permissions.userHas(7, 1) && permissions.userHas(7, new int[] {2, 1}) && permissions.has(5));
        assertFalse(permissions.userHas(7, 3) || permissions.userHas(7, new int[] {1, 3}) || permissions.has(1));
        permissions.removeFromUser(7, 1);
        permissions.remove(5);
        assertFalse(permissions.userHas(7, 1) || permissions.has(5));
        assertTrue(permissions.userHas(7, 2) && permissions.has(6));
        permissions.addToUser(7, 3);
        assertTrue(permissions.userHas(7, new int[] {2, 3}));
        PermissionFactory.remove("permtest-memory");
        assertNull(PermissionFactory.get("permtest-memory"));
    }

    @Test
    public void permissionsKeptInRedisAcrossRestart() throws Exception
    {
        PermissionFactory.newInstance("permtest-redis", CacheConfig.buildMapConfig("permtest-redis", false, true, false)).addToUser(7, 4);
        // a new handler over the same name holds nothing in memory, as after a restart of the process
        PermissionHandler again = new PermissionHandler(CacheConfig.buildMapConfig("permtest-redis", false, true, false));
        assertTrue(again.userHas(7, 4));
        assertFalse(again.userHas(7, 1));
    }

    @Test
    public void userWithNoSavedPermissionsRefused() throws Exception
    {
        PermissionHandler permissions = PermissionFactory.newInstance("permtest-empty");
        assertFalse(permissions.userHas(8, 1));
        assertFalse(permissions.userHas(8, new int[] {1}));
        assertFalse(permissions.has(1));
        assertFalse(permissions.has(new int[] {1}));
    }
}
