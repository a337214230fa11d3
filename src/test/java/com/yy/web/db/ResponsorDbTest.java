package com.yy.web.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yy.TestServer;
import com.yy.database.DBSource;
import com.yy.database.Database;
import com.yy.database.recoder.ExecuteRecorderInterface;
import com.yy.database.recoder.ExecuteStruct;
import com.yy.util.MapValue;
import com.yy.web.response.Responsor;

public class ResponsorDbTest
{
    public static class Recorder extends ExecuteRecorderInterface
    {
        static final List<String> RECORDS = new ArrayList<>();

        @Override
        public void record(ExecuteStruct struct)
        {
            RECORDS.add(getFactoryKey() + "." + struct.getSource() + ": " + struct.getSql());
        }
    }

    private static Responsor db;

    @BeforeClass
    public static void setUp() throws Exception
    {
        RESTfulTest.createTables();
        TestServer.port();
        TestServer.sql("CREATE DATABASE IF NOT EXISTS yy_core_db2; CREATE TABLE IF NOT EXISTS yy_core_db2.ledger (book_id INT NOT NULL) ENGINE=InnoDB");
        Database.addSource("common", "db2", "{mariadb}", null, "127.0.0.1", 3306, "root", "", "yy_core_db2", "useUnicode=true");
        db = Responsor.getInstance();
    }

    private static MapValue params(String json)
    {
        return MapValue.as(json);
    }

    private static JSONObject shelf(String method, String path, String form) throws Exception
    {
        return JSON.parseObject(TestServer.request(method, "/api/db/shelf/" + path, "application/x-www-form-urlencoded",
                form == null ? null : form.getBytes(StandardCharsets.UTF_8)).text());
    }

    @Test
    public void helpersByRawSqlAndSqlId() throws Exception
    {
        String a = "h" + System.nanoTime();
        int first = db.dbInsertReturnId("yiyuen", "INSERT INTO book (title, price, author) VALUES ('x', 4, '" + a + "')");
        int second = db.dbInsertReturnId("yiyuen", "db.book.add", params("{\"title\":\"y\",\"price\":7,\"author\":\"" + a + "\"}"));
        assertEquals(first + 1, second);
        assertEquals(1, db.dbUpdate("yiyuen", "UPDATE book SET price = 5 WHERE id = " + first));
        assertEquals(1, db.dbUpdate("yiyuen", "db.book.setPrice", params("{\"price\":9,\"id\":" + second + "}")));
        assertEquals(0, db.dbUpdate("yiyuen", "db.book.setPrice", params("{\"price\":9,\"id\":0}")));

        assertEquals(2, db.dbSelect("yiyuen", "SELECT * FROM book WHERE author = '" + a + "'").size());
        assertEquals("y", db.dbSelect("yiyuen", "db.book.get", params("{\"id\":" + second + "}")).get(0).getString("title"));
        assertEquals(5, db.dbSelectOne("yiyuen", "SELECT price FROM book WHERE id = " + first).getIntValue("price"));
        assertEquals(a, db.dbSelectOne("yiyuen", "db.book.get", params("{\"id\":" + first + "}")).getString("author"));
        assertNull(db.dbSelectOne("yiyuen", "db.book.get", params("{\"id\":0}")));
        assertEquals("x", db.dbSelectOneData("yiyuen", "SELECT title FROM book WHERE id = " + first));
        assertEquals(9, db.dbSelectOneData("yiyuen", "db.book.maxPrice", params("{\"author\":\"" + a + "\"}")));
        assertEquals(9, db.dbGetMaxValue("yiyuen", "db.book.maxPrice", params("{\"author\":\"" + a + "\"}")), 0);
        assertEquals(second, db.dbGetMaxValue("yiyuen", "book", "id"), 0);
    }

    @Test
    public void namedSqlPaging() throws Exception
    {
        String a = "O'Brien " + System.nanoTime();
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++)
        {
            ids[i] = shelf("POST", "add", "title=t" + i + "&price=" + (i + 1) + "&author=" + URLEncoder.encode(a, "UTF-8")).getIntValue("r");
        }
        String query = "byAuthor?__pageSize=2&author=" + URLEncoder.encode(a, "UTF-8") + "&__page=";
        JSONObject page1 = shelf("GET", query + 1, null).getJSONObject("r");
        JSONObject page2 = shelf("GET", query + 2, null).getJSONObject("r");
        JSONObject past = shelf("GET", query + 3, null).getJSONObject("r");
        assertEquals(ids[0], page1.getJSONArray("list").getJSONObject(0).getIntValue("id"));
        assertEquals(ids[1], page1.getJSONArray("list").getJSONObject(1).getIntValue("id"));
        JSONArray second = page2.getJSONArray("list");
        assertEquals(1, second.size());
        assertEquals(ids[2], second.getJSONObject(0).getIntValue("id"));
        assertEquals(0, past.getJSONArray("list").size());
        assertEquals(3, past.getJSONObject("count").getIntValue("recordCount"));
        assertEquals(2, past.getJSONObject("count").getIntValue("pageCount"));
        assertEquals(3, page1.getJSONObject("total").getIntValue("price"));
    }

    @Test
    public void transactionsCommitOrRollBackTogether() throws Exception
    {
        String a = "t" + System.nanoTime();
        String[] sources = {"yiyuen", "db2", "yiyuen"};
        MapValue book = params("{\"title\":\"x\",\"price\":1,\"author\":\"" + a + "\"}");
        MapValue[] sqlParams = {book, params("{}"), params("{\"author\":\"" + a + "!\"}")};
        boolean[] returns = {true, false, false};
        int[] done = db.dbTransactionReturnId(sources, new String[] {"db.book.add", "db.book.addEntry", "db.book.setAuthor"}, sqlParams, returns);
        assertEquals(1, done[1]);
        assertEquals(a + "!", db.dbSelectOne("yiyuen", "db.book.get", params("{\"id\":" + done[0] + "}")).getString("author"));
        assertEquals(1L, db.dbSelectOneData("db2", "SELECT COUNT(*) FROM ledger WHERE book_id = " + done[0]));

        sqlParams[2] = params("{\"price\":2,\"id\":0}");
        int[] undone = db.dbTransactionReturnId(sources, new String[] {"db.book.add", "db.book.addEntry", "db.book.setPrice"}, sqlParams, returns);
        assertEquals(0, undone[2]);
        assertNull(db.dbSelectOne("yiyuen", "db.book.get", params("{\"id\":" + undone[0] + "}")));
        assertEquals(0L, db.dbSelectOneData("db2", "SELECT COUNT(*) FROM ledger WHERE book_id = " + undone[0]));

        int[] raw = db.dbTransaction("yiyuen", new String[] {"INSERT INTO book (title, author) VALUES ('r', '" + a + "')", "UPDATE book SET price = 1 WHERE id = 0"});
        assertArrayEquals(new int[] {1, 0}, raw);
        assertEquals(0L, db.dbSelectOneData("yiyuen", "SELECT COUNT(*) FROM book WHERE author = '" + a + "'"));

        int[] broken = db.dbTransactionReturnId("yiyuen", new String[] {"db.book.add", "db.book.broken"}, new MapValue[] {book, params("{}")}, new boolean[2]);
        assertEquals(0, broken[1]);
        assertEquals(0L, db.dbSelectOneData("yiyuen", "SELECT COUNT(*) FROM book WHERE author = '" + a + "'"));
    }

    @Test
    public void executeRecorderReceivesEachStatement() throws Exception
    {
        DBSource.setExecuteRecord(Recorder.class);
        try
        {
            db.dbSelect("yiyuen", "SELECT 1");
            db.dbUpdate("db2", "DELETE FROM ledger WHERE book_id = 0");
            new BookApi(null, null).delete("0");
        }
        finally
        {
            DBSource.setExecuteRecord(null);
        }
        assertEquals("[common.yiyuen: SELECT 1, common.db2: DELETE FROM ledger WHERE book_id = 0,"
                + " common.yiyuen: DELETE   FROM `book` WHERE `id` = '0';]", Recorder.RECORDS.toString());
    }

    @Test
    public void sourcesAndConnectionsInUse() throws Exception
    {
        JSONObject db2 = JSON.parseObject(TestServer.get("/api/base/dbSource/getDatabaseMap").text()).getJSONObject("r").getJSONObject("common").getJSONObject("db2");
        assertEquals("jdbc:mariadb://127.0.0.1:3306/yy_core_db2?useUnicode=true", db2.getString("url"));
        assertEquals("org.mariadb.jdbc.Driver", db2.getString("driver"));

        ResultSet held = new Database("common", "db2").select("SELECT 1");
        int connId = Database.getUsingList().get(Database.getUsingList().size() - 1).getConnId();
        String using = JSON.parseObject(TestServer.get("/api/base/dbSource/getUsingList").text()).getString("r");
        Database.close(held);
        assertTrue(using, using.contains("\"connId\":" + connId) && using.contains("\"source\":\"db2\""));
        assertFalse(JSON.parseObject(TestServer.get("/api/base/dbSource/getUsingList").text()).getString("r").contains("\"connId\":" + connId + ","));
    }
}
