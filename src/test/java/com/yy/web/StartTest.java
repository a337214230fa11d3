package com.yy.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.yy.TestServer;
import com.yy.java.config.JavaConfig;
import com.yy.web.config.WebConfig;

public class StartTest
{
    @Test
    public void homeRedirectsToIndexPage() throws Exception
    {
        TestServer.Response home = TestServer.get("/");
        assertEquals(302, home.status);
        assertTrue(home.header("Location").endsWith("/page/index.html"));

        TestServer.Response page = TestServer.get("/page/index.html");
        assertEquals(200, page.status);
        assertTrue(page.text().contains("<h1>yy-core</h1>"));
    }

    @Test
    public void versionsAreOrderedByNumber() throws Exception
    {
        TestServer.port();
        Field webInfPath = WebConfig.class.getDeclaredField("webInfPath");
        Field configMap = JavaConfig.class.getDeclaredField("configMap");
        Method initConfig = WebConfig.class.getDeclaredMethod("initConfig");
        webInfPath.setAccessible(true);
        configMap.setAccessible(true);
        initConfig.setAccessible(true);
        Object savedPath = webInfPath.get(null), savedMap = configMap.get(null);
        Path dir = Files.createTempDirectory("webinf");
        Files.write(dir.resolve("configs.properties"), "versions=1.10,1.9,1.0\n".getBytes(StandardCharsets.UTF_8));
        try
        {
            webInfPath.set(null, dir + File.separator);
            initConfig.invoke(null);
            assertArrayEquals(new String[] { "1.0", "1.9", "1.10" }, WebConfig.getVersions());
        }
        finally
        {
            webInfPath.set(null, savedPath);
            initConfig.invoke(null);
            configMap.set(null, savedMap);
        }
    }
}
