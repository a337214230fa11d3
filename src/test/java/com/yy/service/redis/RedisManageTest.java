package com.yy.service.redis;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.TestServer;

import redis.clients.jedis.Jedis;

/**
 * The Redis pool: from the settings of DBConfig (the started web app holds the database source it reads), or
 * the default one made on first use. The Redis here has no password, so no redis.auth is set.
 */
public class RedisManageTest
{
    @BeforeClass
    public static void webApp()
    {
        TestServer.port();
    }

    private static void assertPool(String host)
    {
        Jedis jedis = RedisUtil.getResource();
        try
        {
            assertEquals(host, jedis.getClient().getHost());
            assertEquals("PONG", jedis.ping());
        }
        finally
        {
            RedisUtil.returnResource(jedis);
        }
    }

    @Test
    public void initWithSettingsOfDbConfig() throws Exception
    {
        TestServer.sql("REPLACE INTO yy_core.db_config VALUES ('redis.host', 'localhost'), ('redis.port', '6379')");
        try
        {
            new RedisManage().init();
            assertPool("localhost");
        }
        finally
        {
            TestServer.sql("DELETE FROM yy_core.db_config WHERE config_key IN ('redis.host', 'redis.port')");
        }
    }

    @Test
    public void defaultPoolMadeOnFirstUse() throws Exception
    {
        Field inited = RedisUtil.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        assertPool("127.0.0.1");
    }
}
