package com.yy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.yy.TestServer;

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
}
