package com.yy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * HtmlUtil: UBB and HTML both ways, quotes, filters, text areas, images and entities.
 */
public class HtmlUtilTest
{
    @Test
    public void ubbToHtmlAndBack()
    {
        String ubb = "a<b> 'q' \"d\"\r\nline [IMG]/x.png[/IMG]";
        String html = HtmlUtil.UBBToHTML(ubb);
        assertEquals("a&lt;b&gt; &acute;q&acute; &quot;d&quot;<br />line <img src=\"/x.png\" />", html);
        assertEquals(ubb, HtmlUtil.HTMLToUBB(html));
        assertEquals("1<br />2", HtmlUtil.UBBToHTML("1\n2"));
        assertEquals("", HtmlUtil.UBBToHTML(null));
    }

    @Test
    public void quotesAndTextareas()
    {
        assertEquals("&acute;a&acute; &quot;b&quot;", HtmlUtil.formatQuotation("'a' \"b\""));
        assertEquals("&lt;a href=&acute;x&acute;&gt;&quot;q&quot;&lt;/a&gt;", HtmlUtil.formatToTextarea("<a href='x'>\"q\"</a>"));
        assertEquals("＜a href=＇x＇＞＂q＂＜/a＞", HtmlUtil.formatFromTextarea("<a href='x'>\"q\"</a>"));
    }

    @Test
    public void filters()
    {
        assertEquals("hi <b>b</b>", HtmlUtil.filterHTMLTag("<p class=\"x\">hi</p> <b>b</b>", "p"));
        assertEquals("hi b", HtmlUtil.filterHTMLTag("<p class=\"x\">hi</p> <b>b</b>", "*"));
        assertEquals("ab", HtmlUtil.filterComment("a<!-- x\n y -->b"));
        assertEquals("a b", HtmlUtil.noHTML(" <p>a <br/>b</p> "));
        assertEquals("<span style=\"font-weight:bold;\">B</span>it''s<a href=\"#\">x</a>", HtmlUtil.formatFromEditor(
                "<!-- c --><div><strong>B</strong>it's<script>alert(1)</script>\n<iframe src=x></iframe><input name=a>"
                        + "<a href=\"#\" onclick=\"javascript:go()\">x</a></div>"));
        String content = "<p><img src=\"a.png\"><IMG alt=1 src='b/c.jpg' /></p>";
        assertArrayEquals(new String[] { "a.png", "b/c.jpg" }, HtmlUtil.getImgSrc(content));
        assertArrayEquals(new String[] { "http://h.com/p/a.png", "http://h.com/p/b/c.jpg" }, HtmlUtil.getImgSrc(content, "http://h.com/p/q.html"));
    }

    @Test
    public void editorScriptAttributesAndStyles()
    {
        assertEquals("<p>x</p><img src=\"a.png\"><a>it''s</a>", HtmlUtil.formatFromEditor("<style>p{}</style><p onclick=\"alert(1)\">x</p>"
                + "<img src=\"a.png\" onerror=alert(1)><object data=\"x.swf\"></object><a href='javascript:go()'>it's</a>"));
    }

    @Test
    public void entitiesBothWays()
    {
        String text = "a < b & \"c\" © é α → €";
        String tags = "a&nbsp;&lt;&nbsp;b&nbsp;&amp;&nbsp;&quot;c&quot;&nbsp;&copy;&nbsp;&eacute;&nbsp;&alpha;&nbsp;&rarr;&nbsp;&euro;";
        assertEquals(tags, HtmlUtil.charToHtmlTag(text));
        assertEquals(text, HtmlUtil.htmlTagToChar(tags));
        assertEquals("&lt;", HtmlUtil.htmlTagToChar("&amp;lt;"));
        assertEquals("\u00a5\u00a8\u00ab\u00ad\u00b0\u00b2\u00cb\u00d0\u00ff\u0192\u220b\u25ca\u039c\u03d6\u0178\u2018\u201e\u203a",
                HtmlUtil.htmlTagToChar("&yen;&uml;&laquo;&shy;&deg;&sup2;&Euml;&ETH;&yuml;&fnof;&ni;&loz;&Mu;&piv;&Yuml;&lsquo;&bdquo;&rsaquo;"));
    }
}
