package com.yy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * Text: TemplateUtil (Velocity and its tools), UrlUtil, StringUtil and NumberUtil.
 */
public class TextTest
{
    @Test
    public void velocityWithTools() throws Exception
    {
        MapValue data = new MapValue();
        data.put("d", new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-06"));
        data.put("name", "<b>");
        assertEquals("2024-05-06 3 3.14 &lt;b&gt; TemplateDataUtil", TemplateUtil.velocity(
                "$Date.format('yyyy-MM-dd', $d) $Math.add(1, 2) $Number.format('#0.00', 3.14159) $Escape.html($name) $util.simpleName", data));

        // $sqlTransferred escapes every string value for SQL
        data = new MapValue();
        data.put("$sqlTransferred", true);
        data.put("v", "a'b");
        assertEquals("'a\\'b'", TemplateUtil.velocity("'$v'", data));
        assertEquals("", TemplateUtil.velocity(null, null));
    }

    @Test
    public void urls()
    {
        assertEquals("http://h.com/a/img/x.png", UrlUtil.contact("http://h.com/a/b/c.html?q=1#top", "../img/x.png"));
        assertEquals("http://h.com/x.png", UrlUtil.contact("http://h.com/a/b/c.html", "/x.png"));
        assertEquals("http://h.com/a/b/x.png", UrlUtil.contact("http://h.com/a/b/c.html", "./x.png"));

        String url = UrlUtil.setParam("http://h.com/p?a=1#top", "b", "2");
        assertEquals("http://h.com/p?a=1&b=2#top", url);
        assertEquals("2", UrlUtil.getParam(url, "b"));
        assertEquals("a%3D1+%E4%B8%AD", UrlUtil.encoder("a=1 中"));
        assertEquals("a%20%u4e2d", UrlUtil.escape("a 中"));
        assertEquals("＜a href＝＇x＇＞", UrlUtil.xss("<a href='x'>"));

        assertEquals("http://localhost:8080/x.png", UrlUtil.contact("http://localhost:8080/a/b.html", "/x.png"));
        assertEquals("http://h.com/x.png", UrlUtil.contact("http://h.com", "x.png"));
        assertEquals("http://h.com/x.png", UrlUtil.contact("http://h.com/v1.2/p/q.html", "/x.png"));
        assertEquals("http://h.com/p?n=3", UrlUtil.setParam("http://h.com/p", "n", 3));
        assertEquals("", UrlUtil.getParam("http://h.com/p?", "a"));
    }

    @Test
    public void stringsAndNumbers()
    {
        assertEquals("Hi Tom, 3", StringUtil.substitute("Hi {name}, {n}{none}", "name", "Tom", "n", "3"));
        assertEquals("ab...", StringUtil.substring("abcdef", 2));
        assertEquals("ab中文...", StringUtil.substring("ab中文字", 3, true)); // a Chinese character counts 2
        assertEquals("abcd", StringUtil.substring("abcd", 3, true));
        assertEquals("a/", StringUtil.appendEndsWith(StringUtil.appendEndsWith("a", "/"), "/"));

        assertEquals(0, NumberUtil.parseInt("x"));
        assertEquals("007", NumberUtil.intFixed(7, 3));
        assertEquals("00000007", NumberUtil.intFixed(7, 8));
        for (int i = 0; i < 100; i++)
        {
            assertEquals(4, NumberUtil.getRandom(0, 9999, true).length());
        }
        assertEquals("3.15", NumberUtil.decimalFixed(3.145, 2));
        assertEquals("1.5万 2.5亿", NumberUtil.numTransferred(15000) + " " + NumberUtil.numTransferred(250000000));
        assertEquals("1.5KB", NumberUtil.byteTransferred(1536));
        assertEquals(1536, NumberUtil.byteTransferredBack("1.5kb"));
        assertEquals("12.34 12", NumberUtil.outUnit(1234, 100) + " " + NumberUtil.outUnit(1200, 100));
        int random = NumberUtil.getRandom(5, 3);
        assertTrue(random >= 3 && random <= 5);
    }
}
