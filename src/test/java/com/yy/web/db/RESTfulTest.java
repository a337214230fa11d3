package com.yy.web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yy.TestServer;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.MapValue;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiRESTful;
import com.yy.web.response.RESTfulApiResponsor;
import com.yy.web.response.TransactionCallback;
import com.yy.web.response.TransactionReturnStruct;

public class RESTfulTest
{
    /* table book on a subclass without type arguments: the row class comes from the annotation */
    @ApiClass(path = "db/rawBook", RESTful = @ApiRESTful(dbSource = "yiyuen", table = "book", dataStruct = Book.class))
    @SuppressWarnings("rawtypes")
    public static class RawBookApi extends RESTfulApiResponsor
    {
        public RawBookApi(HttpServletRequest request, HttpServletResponse response)
        {
            super(request, response);
        }
    }

    public static void createTables() throws Exception
    {
        TestServer.port();
        TestServer.sql("CREATE TABLE IF NOT EXISTS yy_core.book (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(64) NOT NULL,"
                + " price INT NOT NULL DEFAULT 0, author VARCHAR(64) NULL) ENGINE=InnoDB;"
                + " CREATE TABLE IF NOT EXISTS yy_core.db_note (id VARCHAR(32) PRIMARY KEY, text VARCHAR(64)) ENGINE=InnoDB");
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        createTables();
    }

    static JSONObject call(String method, String path, String contentType, String body) throws Exception
    {
        return JSON.parseObject(TestServer.request(method, "/api/" + path, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8)).text());
    }

    private static JSONObject post(String path, String json) throws Exception
    {
        return call("POST", path, "application/json", json);
    }

    private static String author()
    {
        return "a" + System.nanoTime();
    }

    /* the column of the books of the query, in id order */
    private static String values(String query, String column) throws Exception
    {
        JSONArray list = call("GET", "db/book/all?__sort=id:asc&" + query, null, null).getJSONArray("r");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            values.append(list.getJSONObject(i).getString(column));
        }
        return values.toString();
    }

    private static String titles(String a, String price) throws Exception
    {
        return values("author=" + a + "&price=" + URLEncoder.encode(price, "UTF-8"), "title");
    }

    @Test
    public void tableOnRESTfulSubclass() throws Exception
    {
        String a = author();
        JSONObject first = call("POST", "db/book", "application/x-www-form-urlencoded; charset=UTF-8", "title=A&price=3&author=" + a).getJSONObject("r");
        assertEquals(3, first.getIntValue("price"));
        int id = post("db/book", "{\"title\":\"B\",\"price\":5,\"author\":\"" + a + "\"}").getJSONObject("r").getIntValue("id");
        post("db/book", "{\"title\":\"C\",\"price\":8,\"author\":\"" + a + "\"}");

        assertEquals("B", call("GET", "db/book/" + id, null, null).getJSONObject("r").getString("title"));
        assertEquals("B", call("GET", "db/rawBook/" + id, null, null).getJSONObject("r").getString("title"));
        assertEquals(6, call("PUT", "db/book/" + id, "application/json", "{\"price\":6}").getJSONObject("r").getIntValue("price"));
        assertEquals(1, call("DELETE", "db/book/" + first.getIntValue("id"), null, null).getIntValue("c"));
        assertNull(call("GET", "db/book/" + first.getIntValue("id"), null, null).get("r"));

        JSONObject page = call("GET", "db/book?author=" + a + "&__page=2&__pageSize=1&__sort=price:desc", null, null).getJSONObject("r");
        assertEquals("B", page.getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals(2, page.getJSONObject("count").getIntValue("recordCount"));
        assertEquals(2, page.getJSONObject("count").getIntValue("pageCount"));
        assertEquals(2, call("GET", "db/book/all?author=" + a, null, null).getJSONArray("r").size());

        JSONObject past = call("GET", "db/book?author=" + a + "&__page=3&__pageSize=1", null, null).getJSONObject("r");
        assertEquals(0, past.getJSONArray("list").size());
        assertEquals(2, past.getJSONObject("count").getIntValue("recordCount"));
    }

    @Test
    public void tableOnPlainResponsor() throws Exception
    {
        String id = call("POST", "db/note", "application/x-www-form-urlencoded", "text=hello").getJSONObject("r").getString("id");
        assertEquals(32, id.length());
        assertEquals(32, post("db/note", "{\"text\":\"world\"}").getJSONObject("r").getString("id").length());
        String own = "n" + System.nanoTime();
        assertEquals(own, call("POST", "db/note/" + own, "application/x-www-form-urlencoded", "text=own").getJSONObject("r").getString("id"));

        assertEquals("hello", call("GET", "db/note/" + id, null, null).getJSONObject("r").getString("text"));
        assertEquals("changed", call("PUT", "db/note/" + id, "application/json", "{\"text\":\"changed\"}").getJSONObject("r").getString("text"));
        assertEquals(1, call("GET", "db/note?id=" + id, null, null).getJSONObject("r").getJSONArray("list").size());
        assertEquals(1, call("GET", "db/note/all?text=changed&id=" + id, null, null).getJSONArray("r").size());
        assertEquals(1, call("DELETE", "db/note/" + id, null, null).getIntValue("c"));
        assertNull(call("GET", "db/note/" + id, null, null).get("r"));

        /* a key with a quote is read the same way from the path and from the body */
        String quoted = "q" + System.nanoTime() + "'";
        TestServer.sql("INSERT INTO yy_core.db_note VALUES ('" + quoted.replace("'", "\uff07") + "', 'a')");
        assertEquals(1, call("PUT", "db/note/" + quoted, "application/json", "{\"text\":\"b\"}").getIntValue("c"));
        assertEquals("c", call("PUT", "db/note", "application/json", "{\"id\":\"" + quoted + "\",\"text\":\"c\"}").getJSONObject("r").getString("text"));
    }

    @Test
    public void valueOperators() throws Exception
    {
        String a = author();
        TestServer.sql("INSERT INTO yy_core.book (title, price, author) VALUES ('apple', 3, '" + a + "'), ('banana', 5, '" + a + "'),"
                + " ('cherry', 8, '" + a + "')");
        assertEquals("banana", values("author=" + a + "&title=" + URLEncoder.encode("$$Lnan", "UTF-8"), "title"));
        assertEquals("bananacherry", titles(a, "$$B[5,8]"));
        assertEquals("cherry", titles(a, "$$B(5,8]"));
        assertEquals("banana", titles(a, "$$B[5,8)"));
        assertEquals("applecherry", titles(a, "$$I(3,8)"));
        assertEquals("banana", titles(a, "$$N(3,8)"));
        assertEquals("cherry", titles(a, "$$>5"));
        assertEquals("bananacherry", titles(a, "$$>=5"));
        assertEquals("apple", titles(a, "$$<5"));
        assertEquals("applebanana", titles(a, "$$<=5"));
        assertEquals("applecherry", titles(a, "$$!=5"));
        assertEquals("banana", titles(a, "5"));
        assertEquals("", values("author=" + a + "&title=" + URLEncoder.encode("it's", "UTF-8"), "title"));

        TestServer.sql("INSERT INTO yy_core.book (title, price, author) VALUES ('" + a + "', 10, NULL), ('" + a + "', 11, 'x')");
        assertEquals("10", values("title=" + a + "&author=" + URLEncoder.encode("$$ISNULL", "UTF-8"), "price"));
        assertEquals("11", values("title=" + a + "&author=" + URLEncoder.encode("$$NOT_ISNULL", "UTF-8"), "price"));
    }

    @Test
    public void transactionCallbacks() throws Exception
    {
        TestServer.port();
        BookApi api = new BookApi(null, null);
        String a = author();
        MapValue row = new MapValue();
        row.put("title", "T");
        row.put("author", a);
        TransactionReturnStruct<StatuscodeTypeMap<Book>> created = api.transactionCreate(null, row);
        int id = created.getResult().getResult().getId();
        TransactionCallback tran = created.getTran();
        assertTrue(tran.commit(false));
        assertFalse(tran.commit(true));
        assertNull(api.item(MapValue.as("{\"id\":" + id + "}")).getResult());

        id = api.create(row).getResult().getId();
        MapValue change = MapValue.as("{\"id\":" + id + ",\"price\":9}");
        api.transactionModify(null, change).getTran().commit(true);
        assertEquals(9, api.item(change).getResult().getPrice());

        api.transactionDelete(String.valueOf(id)).getTran().commit(false);
        assertNotNull(api.item(change).getResult());
        api.transactionDelete(String.valueOf(id)).getTran().commit(true);
        assertNull(api.item(change).getResult());
    }
}
