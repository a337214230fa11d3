package com.yy.web.request.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.TestServer;
import com.yy.TestServer.Config;
import com.yy.util.MapValue;
import com.yy.web.config.WebHosts;
import com.yy.web.request.abstracts.UploadRequestAbstract;

/**
 * The non-API paths: /page, /assets, /combo, /upload, /expand, /logs and the error page.
 */
public class PathsTest
{
    private static final String BOUNDARY = "yyCoreBoundary";

    private static TestServer.Response upload(String filename, String content) throws Exception
    {
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
        return TestServer.request("POST", "/upload", "multipart/form-data; boundary=" + BOUNDARY,
                body.getBytes(StandardCharsets.UTF_8));
    }

    /** whether the answer has an Expires header in the future (a new session brings one of 1970) */
    private static boolean expiresLater(TestServer.Response response)
    {
        String expires = response.header("Expires");
        return expires != null && ZonedDateTime.parse(expires, DateTimeFormatter.RFC_1123_DATE_TIME).isAfter(ZonedDateTime.now());
    }

    @Test
    public void pageIsRenderedWithIncludeVariablesAndPageData() throws Exception
    {
        TestServer.Response page = TestServer.get("/page/pagetest/vars.html?a=x1");
        assertEquals(200, page.status);
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        assertTrue(page.text().contains("<title>vars</title>"));
        assertTrue(page.text().contains("\n    <p>yy-core|common|x1|noted</p>"));

        Config.set("pageCompress", 1);
        try
        {
            assertTrue(TestServer.get("/page/pagetest/vars.html?a=x1").text().contains("\n<p>yy-core"));
        }
        finally
        {
            Config.set("pageCompress", 0);
        }

        TestServer.Response redirect = TestServer.get("/page/pagetest/redirect.html");
        assertEquals(302, redirect.status);
        assertTrue(redirect.header("Location").endsWith("/page/index.html"));

        TestServer.Response folder = TestServer.get("/page/pagetest?a=1");
        assertEquals(302, folder.status);
        assertTrue(folder.header("Location").endsWith("/page/pagetest/index.html?a=1"));
    }

    @Test
    public void templateRendersInsertedValuesOnce() throws Exception
    {
        TestServer.port();
        MapValue data = new MapValue();
        data.put("title", "## Notes");
        assertEquals("<h2>## Notes</h2> yy-core", Template.replaceAll("<h2>$title</h2> $appCode", data));
    }

    @Test
    public void tokenIsAddedToLinksOfThisSiteOnly() throws Exception
    {
        String page = TestServer.get("/page/pagetest/links.html?token=token-user").text();
        assertTrue(page, page.contains("href=\"/page/index.html?token=token-user\""));
        assertTrue(page, page.contains("href=\"https://example.org/x\""));
    }

    @Test
    public void holdTextHasItsIncludesReplaced() throws Exception
    {
        assertEquals("<title>vars</title>\nyy-core", JSON.parseObject(TestServer.get("/api/test/rules/hold").text()).getString("r"));
    }

    @Test
    public void missingPageRedirectsTo404() throws Exception
    {
        TestServer.Response page = TestServer.get("/page/pagetest/none.html");
        assertEquals(302, page.status);
        assertTrue(page.header("Location").endsWith("/page/404.html"));
    }

    @Test
    public void assetIsSentWithItsTypeSqueezedAndExpires() throws Exception
    {
        TestServer.sql("REPLACE INTO yy_core.db_config VALUES ('assets.expires', '1')");
        try
        {
            TestServer.Response js = TestServer.get("/assets/assetstest/app.js");
            assertEquals(200, js.status);
            assertEquals("application/javascript;charset=UTF-8", js.header("Content-Type"));
            assertEquals("function a() {\nreturn 1;\n}\n", js.text());
            assertTrue(expiresLater(js));
        }
        finally
        {
            TestServer.sql("DELETE FROM yy_core.db_config WHERE config_key = 'assets.expires'");
        }
        assertFalse(expiresLater(TestServer.get("/assets/assetstest/range.txt")));
    }

    @Test
    public void missingAssetIs404() throws Exception
    {
        assertEquals(404, TestServer.get("/assets/assetstest/none.js").status);
        assertEquals(404, TestServer.get("/assets/assetstest/none.png").status);
    }

    @Test
    public void rangeIsAnsweredWithThatPart() throws Exception
    {
        TestServer.Response part = TestServer.request("GET", "/assets/assetstest/range.txt", null, null, "Range", "bytes=5-9");
        assertEquals(206, part.status);
        assertEquals("56789", part.text());
        assertEquals("5", part.header("Content-Length"));
        assertEquals("bytes 5-9/20", part.header("Content-Range"));

        TestServer.Response rest = TestServer.request("GET", "/assets/assetstest/range.txt", null, null, "Range", "bytes=15-");
        assertEquals("fghij", rest.text());
        assertEquals("bytes 15-19/20", rest.header("Content-Range"));

        TestServer.Response first = TestServer.request("GET", "/assets/assetstest/range.txt", null, null, "Range", "bytes=0-1");
        assertEquals("01", first.text());
    }

    @Test
    public void comboJoinsAssetsWithTheFirstType() throws Exception
    {
        TestServer.Response combo = TestServer.get("/combo/assetstest/app.css,assetstest/none.js,assetstest/app.js");
        assertEquals(200, combo.status);
        assertEquals("text/css;charset=UTF-8", combo.header("Content-Type"));
        assertEquals("body{color:red;}\nfunction a() {\nreturn 1;\n}\n\n", combo.text());

        TestServer.Response none = TestServer.get("/combo/assetstest/none.js,assetstest/none.css");
        assertEquals(302, none.status);
        assertTrue(none.header("Location").endsWith("/page/404.html"));
    }

    @Test
    public void uploadedFileIsSavedAndServed() throws Exception
    {
        JSONObject json = JSON.parseObject(upload("note.txt", "uploaded text").text());
        assertEquals(1, json.getIntValue("c"));
        String src = json.getJSONObject("r").getString("src");
        assertTrue(src, src.matches("http://127\\.0\\.0\\.1:\\d+/upload/common/\\d{4}/[^/]+\\.txt"));

        TestServer.Response file = TestServer.get(src.replaceFirst("^http://[^/]+", ""));
        assertEquals(200, file.status);
        assertEquals("uploaded text", file.text());

        TestServer.Response options = TestServer.request("OPTIONS", "/upload", null, null);
        assertEquals(1, JSON.parseObject(options.text()).getIntValue("c"));
    }

    @Test
    public void uploadWithFieldBeforeFileSavesTheFile() throws Exception
    {
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n" + "--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nfile text\r\n--" + BOUNDARY + "--\r\n";
        JSONObject json = JSON.parseObject(TestServer.request("POST", "/upload", "multipart/form-data; boundary=" + BOUNDARY,
                body.getBytes(StandardCharsets.UTF_8)).text());
        assertEquals(1, json.getIntValue("c"));
        assertEquals("a.txt", json.getJSONObject("r").getString("originalFilename"));
    }

    @Test
    public void uploadOfDisallowedExtensionOrSizeIsRefused() throws Exception
    {
        JSONObject ext = JSON.parseObject(upload("run.exe", "x").text());
        assertEquals(0, ext.getIntValue("c"));
        assertEquals("该类型文件不允许上传", ext.getString("d"));

        int maxSize = UploadRequestAbstract.MAX_SIZE;
        UploadRequestAbstract.MAX_SIZE = 0;
        try
        {
            JSONObject size = JSON.parseObject(upload("note.txt", "x").text());
            assertEquals(0, size.getIntValue("c"));
            assertTrue(size.getString("d").startsWith("上传文件大小超过限制"));
        }
        finally
        {
            UploadRequestAbstract.MAX_SIZE = maxSize;
        }
        assertEquals(404, TestServer.get("/upload/common/0000/none.txt").status);
    }

    @Test
    public void expandFileIsSentOr404() throws Exception
    {
        TestServer.Response file = TestServer.get("/expand/expandtest/hello.txt");
        assertEquals(200, file.status);
        assertTrue(file.header("Content-Type").startsWith("text/plain"));
        assertEquals("expand file", file.text());
        assertEquals(404, TestServer.get("/expand/expandtest/none.txt").status);
    }

    @Test
    public void logsRedirectsHomeAndFailingStepShowsErrorPage() throws Exception
    {
        TestServer.Response logs = TestServer.get("/logs");
        assertEquals(302, logs.status);
        assertTrue(logs.header("Location").endsWith("/page/index.html"));
        assertEquals(0, logs.body.length);

        // the visit service is asked on the port of C-Port, where nothing listens
        TestServer.Response error = TestServer.request("GET", "/page/index.html", null, null, "C-Port", "1");
        assertTrue(error.text(), error.text().contains("<h1>Error</h1>") && error.text().contains("2002002"));
    }

    @Test
    public void hostEnabledIsReadFromHostsXml()
    {
        TestServer.port();
        assertTrue(new WebHosts(null).getEnabled("yy-core"));
    }
}
