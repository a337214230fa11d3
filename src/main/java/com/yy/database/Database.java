/*
 * Runs SQL against named data sources through a small connection pool kept in static maps and
 * shared by every instance. An instance is bound to a factory key and source id; each call borrows
 * a connection in getConnection, creates a Statement on it, runs the SQL, and passes the SQL text,
 * start time and duration to the optional recorder. Borrowed connections stay listed in usingList
 * until close(Statement) or close(ResultSet) returns them to their source's idle list. A source
 * must be registered with addSource before an instance bound to it can get a connection; otherwise
 * a SQLException is thrown.
 */
package com.yy.database;

import com.yy.database.recoder.ExecuteRecorderInterface;
import com.yy.database.recoder.ExecuteStruct;
import com.yy.database.struct.AppSourceStruct;
import com.yy.database.struct.ConnStruct;
import com.yy.database.struct.SourceStruct;
import com.yy.database.struct.UsingStruct;
import com.yy.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库访问。连接取自简单连接池：空闲连接存于各数据源的 AppSourceStruct，使用中的连接存于 usingList；
 * 返回的 ResultSet / Statement 用完以 Database.close 关闭，其连接随之归还连接池
 */
public class Database
{
    /* 检查空闲连接是否可用的超时（秒） */
    private final static int VALID_TIMEOUT = 3;
    
    /* 工厂 -> 数据源 id -> 数据源及其空闲连接 */
    private static Map<String, Map<String, AppSourceStruct>> databaseMap = new ConcurrentHashMap<>();
    
    /* 使用中的连接 */
    private static List<UsingStruct> usingList = new ArrayList<>();
    
    /**
     * Last id given to a newly opened connection; it is only incremented, under the usingList
     * lock. Reused idle connections keep the id they were opened with.
     */
    private static int lastConnId = 0;
    
    private String factoryKey;
    private String source;
    private ExecuteRecorderInterface executeRecorder;
    
    public Database(String factoryKey, String source)
    {
        this.factoryKey = factoryKey;
        this.source = source;
    }
    
    public void setExecuteRecorder(ExecuteRecorderInterface executeRecorder)
    {
        this.executeRecorder = executeRecorder;
    }
    
    /**
     * 查询
     * @param sql 语句
     * @return 只读结果集，用完以 Database.close(rs) 关闭
     */
    public ResultSet select(String sql) throws SQLException
    {
        // The statement stays open with the returned ResultSet, so the connection stays borrowed
        // until close(rs) closes both.
        return executeQuery(createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY), sql);
    }
    
    /**
     * 查询可更新的结果集
     * @param sql 语句
     * @return 可滚动、可更新的结果集，用完以 Database.close(rs) 关闭
     */
    public ResultSet updatable(String sql) throws SQLException
    {
        return executeQuery(createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE), sql);
    }
    
    /**
     * 执行更新语句
     * @param sql 语句
     * @return 影响的行数
     */
    public int update(String sql) throws SQLException
    {
        Statement stmt = createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // The finally closes the statement whether executeUpdate returns or throws, which also
        // puts the connection back in the pool.
        try
        {
            return executeUpdate(stmt, sql, false);
        }
        finally
        {
            close(stmt);
        }
    }
    
    /**
     * 执行插入语句
     * @param sql 语句
     * @return 生成的主键，没有生成主键时为影响的行数
     */
    public int insertReturnId(String sql) throws SQLException
    {
        Statement stmt = createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        try
        {
            return executeUpdate(stmt, sql, true);
        }
        finally
        {
            close(stmt);
        }
    }
    
    /**
     * 在一个连接上以事务执行多条更新语句：全部有结果才提交；某条语句结果为 0（没有改变行）或出错时全部回滚
     * @param sqls 语句
     * @param returnIds 各语句是否返回生成的主键
     * @return 各语句影响的行数或生成的主键；回滚时自结果为 0 的那条起均为 0，出错时抛出异常
     */
    public int[] transactionReturnId(String[] sqls, boolean[] returnIds) throws SQLException
    {
        // Entries start at 0, so after an early rollback every position not yet run reads 0; three
        // statements whose second changes nothing give {1, 0, 0} with nothing committed.
        int[] result = new int[sqls.length];
        Statement stmt = createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // Every statement runs on this one connection, which lets setAutoCommit, commit and
        // rollback cover them all.
        Connection conn = stmt.getConnection();
        try
        {
            conn.setAutoCommit(false);
            for (int i = 0; i < sqls.length; i++)
            {
                result[i] = executeUpdate(stmt, sqls[i], returnIds[i]);
                // A result of 0, whether a row count or a returned key, stops the loop and rolls
                // back the statements already run.
                if (result[i] == 0)
                {
                    conn.rollback();
                    return result;
                }
            }
            conn.commit();
            return result;
        }
        catch (SQLException e)
        {
            // Rolled back before rethrowing so earlier statements' changes do not stay pending on
            // a connection that goes back to the pool.
            conn.rollback();
            throw e;
        }
        finally
        {
            // Auto-commit is restored before the connection is returned, since other calls run
            // single statements without committing; the inner finally still closes the statement
            // if the reset throws.
            try
            {
                conn.setAutoCommit(true);
            }
            finally
            {
                close(stmt);
            }
        }
    }
    
    /**
     * @return 可滚动（TYPE_SCROLL_INSENSITIVE）、可更新的语句，用完以 Database.close(stmt) 关闭；其上执行的语句也交给执行记录器
     */
    public Statement getUpdatableStatement() throws SQLException
    {
        Statement stmt = createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        if (executeRecorder == null)
        {
            return stmt;
        }
        return (Statement) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { Statement.class }, (proxy, method, args) -> {
            long begin = System.currentTimeMillis();
            try
            {
                return method.invoke(stmt, args);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the reflection wrapper so callers see the original SQLException or
                // runtime exception.
                throw e.getTargetException();
            }
            finally
            {
                // Only execute* calls whose first argument is SQL text are recorded, such as
                // execute(sql) or executeUpdate(sql, flags); executeBatch() has no arguments and
                // is skipped. Being in finally, failed calls are recorded too.
                if (method.getName().startsWith("execute") && args != null && args[0] instanceof String)
                {
                    record((String) args[0], begin);
                }
            }
        });
    }
    
    private Statement createStatement(int type, int concurrency) throws SQLException
    {
        Connection conn = getConnection();
        try
        {
            return conn.createStatement(type, concurrency);
        }
        catch (SQLException e)
        {
            // If creating the statement fails, the connection is released here, since no statement
            // exists through which close could return it.
            release(conn);
            throw e;
        }
    }
    
    private ResultSet executeQuery(Statement stmt, String sql) throws SQLException
    {
        long begin = System.currentTimeMillis();
        try
        {
            return stmt.executeQuery(sql);
        }
        catch (SQLException e)
        {
            // On failure the statement is closed here because the caller gets no ResultSet to
            // close; on success the ResultSet carries ownership of the statement and its
            // connection.
            close(stmt);
            throw e;
        }
        finally
        {
            // Runs on success and failure alike, so failed SQL is recorded with its elapsed time.
            record(sql, begin);
        }
    }
    
    /* returnId 时返回生成的主键，没有生成主键（或不要求）时返回影响的行数 */
    private int executeUpdate(Statement stmt, String sql, boolean returnId) throws SQLException
    {
        // Unlike executeQuery, this does not close the statement on failure; each caller closes it
        // itself.
        long begin = System.currentTimeMillis();
        try
        {
            int result = stmt.executeUpdate(sql, returnId ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
            if (returnId)
            {
                try (ResultSet keys = stmt.getGeneratedKeys())
                {
                    // Only the first key of the first row is read, so an insert of several rows
                    // reports only the first id.
                    if (keys.next())
                    {
                        result = keys.getInt(1);
                    }
                }
            }
            return result;
        }
        finally
        {
            record(sql, begin);
        }
    }
    
    /**
     * The duration runs up to this call, so for executeQuery it covers execution but not reading
     * the rows.
     */
    private void record(String sql, long begin)
    {
        if (executeRecorder != null)
        {
            ExecuteStruct struct = new ExecuteStruct();
            struct.setSource(source);
            struct.setSql(sql);
            struct.setDatetime(begin);
            struct.setDuration(System.currentTimeMillis() - begin);
            executeRecorder.record(struct);
        }
    }
    
    /* 取一个可用的空闲连接，没有时新建，并登记为使用中 */
    private Connection getConnection() throws SQLException
    {
        AppSourceStruct app = getSource(factoryKey, source);
        // Null means addSource has not registered this factory key and id.
        if (app == null)
        {
            throw new SQLException("数据源[" + factoryKey + "." + source + "]不存在");
        }
        Connection conn = null;
        int connId = 0;
        // Repeats until a valid idle connection is found or the idle list is empty; each stale one
        // taken is closed and dropped.
        while (conn == null)
        {
            ConnStruct idle;
            synchronized (app)
            {
                List<ConnStruct> connList = app.getConnList();
                if (connList.isEmpty())
                {
                    break;
                }
                // Takes from the end, so the most recently returned connection is reused first.
                idle = connList.remove(connList.size() - 1);
            }
            // Checked outside the lock because isValid may wait up to VALID_TIMEOUT seconds on the
            // server; this connection is already removed from the list, so no other thread can
            // take it meanwhile.
            if (idle.getConn().isValid(VALID_TIMEOUT))
            {
                conn = idle.getConn();
                connId = idle.getConnId();
            }
            else
            {
                closeConnection(idle.getConn());
            }
        }
        if (conn == null)
        {
            SourceStruct prop = app.getSourceProp();
            try
            {
                // Loads the driver class by name so DriverManager can find it.
                Class.forName(prop.getDriver());
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("找不到数据库驱动 " + prop.getDriver(), e);
            }
            conn = DriverManager.getConnection(prop.getUrl(), prop.getUsername(), prop.getPassword());
            synchronized (usingList)
            {
                // lastConnId is shared by all instances, so the increment is done under the same
                // lock as usingList.
                connId = ++lastConnId;
            }
        }
        // Reused or new, every returned connection is registered as in use with its borrow time;
        // release uses the stored factory and source to find its pool.
        UsingStruct using = new UsingStruct();
        using.setApp(factoryKey);
        using.setSource(source);
        using.setConnId(connId);
        using.setConn(conn);
        using.setDatetime(System.currentTimeMillis());
        synchronized (usingList)
        {
            usingList.add(using);
        }
        return conn;
    }
    
    /* 使用中的连接归还为空闲连接；不在使用中的（已归还的）不处理 */
    private static void release(Connection conn)
    {
        // Matches by object identity; an already released connection is no longer listed, so a
        // second call does nothing.
        UsingStruct using = null;
        synchronized (usingList)
        {
            Iterator<UsingStruct> it = usingList.iterator();
            while (it.hasNext())
            {
                UsingStruct item = it.next();
                if (item.getConn() == conn)
                {
                    using = item;
                    it.remove();
                    break;
                }
            }
        }
        if (using != null)
        {
            ConnStruct idle = new ConnStruct();
            idle.setConnId(using.getConnId());
            idle.setLastDate(System.currentTimeMillis());
            idle.setConn(conn);
            // The pool comes from the entry's own factory and source, which is why release needs
            // no instance.
            AppSourceStruct app = getSource(using.getApp(), using.getSource());
            synchronized (app)
            {
                app.getConnList().add(idle);
            }
        }
    }
    
    private static void closeConnection(Connection conn)
    {
        try
        {
            conn.close();
        }
        catch (SQLException e)
        {
            Logger.printStackTrace(e);
        }
    }
    
    /**
     * 关闭结果集及其语句，连接归还连接池
     */
    public static void close(ResultSet rs)
    {
        if (rs == null)
        {
            return;
        }
        Statement stmt = null;
        try
        {
            // The statement is read before rs.close(), since a closed ResultSet may no longer
            // report it.
            stmt = rs.getStatement();
            rs.close();
        }
        catch (SQLException e)
        {
            Logger.printStackTrace(e);
        }
        // Runs even when closing the ResultSet failed, so the connection still returns to the
        // pool; a null stmt is ignored.
        close(stmt);
    }
    
    /**
     * 关闭语句，连接归还连接池；已关闭的语句不再处理
     */
    public static void close(Statement stmt)
    {
        if (stmt == null)
        {
            return;
        }
        Connection conn = null;
        try
        {
            // The isClosed check makes repeat calls harmless: only the first close reads the
            // connection and releases it.
            if (!stmt.isClosed())
            {
                // The connection is read before stmt.close(), after which getConnection would
                // throw.
                conn = stmt.getConnection();
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            Logger.printStackTrace(e);
        }
        if (conn != null)
        {
            release(conn);
        }
    }
    
    /**
     * SQL 字符串转义（MySQL / MariaDB），用于拼入引号内的值
     */
    public static String transferred(String value)
    {
        if (value == null)
        {
            return null;
        }
        // The extra 16 characters leave room for escape backslashes.
        StringBuilder result = new StringBuilder(value.length() + 16);
        // Example: O'Brien becomes O\'Brien and a line feed becomes a backslash followed by n; the
        // caller still adds the surrounding quotes.
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                case '\0':
                    result.append("\\0");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\032':
                    result.append("\\Z");
                    break;
                case '\\':
                case '\'':
                case '"':
                    result.append('\\').append(c);
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }
    
    /**
     * @return 工厂 -> 数据源 id -> 数据源配置（驱动、地址已解析，不含密码）
     */
    public static Map<String, Map<String, SourceStruct>> getDatabaseMap()
    {
        // A new map is built on each call, so callers cannot change the pool through it; the
        // password is never copied.
        Map<String, Map<String, SourceStruct>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, AppSourceStruct>> factory : databaseMap.entrySet())
        {
            Map<String, SourceStruct> sources = new LinkedHashMap<>();
            for (Map.Entry<String, AppSourceStruct> item : factory.getValue().entrySet())
            {
                SourceStruct prop = item.getValue().getSourceProp();
                SourceStruct copy = new SourceStruct();
                copy.setDriver(prop.getDriver());
                copy.setUrl(prop.getUrl());
                copy.setHost(prop.getHost());
                copy.setPort(prop.getPort());
                copy.setUsername(prop.getUsername());
                copy.setDatabase(prop.getDatabase());
                copy.setParams(prop.getParams());
                sources.put(item.getKey(), copy);
            }
            result.put(factory.getKey(), sources);
        }
        return result;
    }
    
    /**
     * @return 使用中连接的快照（不含连接对象本身）
     */
    public static List<UsingStruct> getUsingList()
    {
        // Copied under the lock so the list cannot change during iteration; Connection objects are
        // left out.
        List<UsingStruct> result = new ArrayList<>();
        synchronized (usingList)
        {
            for (UsingStruct item : usingList)
            {
                UsingStruct copy = new UsingStruct();
                copy.setApp(item.getApp());
                copy.setSource(item.getSource());
                copy.setConnId(item.getConnId());
                copy.setDatetime(item.getDatetime());
                result.add(copy);
            }
        }
        return result;
    }
    
    public static AppSourceStruct getSource(String factoryKey, String source)
    {
        Map<String, AppSourceStruct> sources = databaseMap.get(factoryKey);
        // Returns null when either the factory key or the id is unknown.
        return sources != null ? sources.get(source) : null;
    }
    
    /**
     * 添加（或替换）数据源；driver 可为 {mariadb} 等别名，url 为空时按驱动的模板由 host、port、database、params 生成
     */
    public static void addSource(String factoryKey, String id, String driver, String url, String host, int port, String username, String password, String database, String params)
    {
        SourceStruct prop = new SourceStruct();
        prop.setDriver(driver);
        prop.setUrl(url);
        prop.setHost(host);
        prop.setPort(port);
        prop.setUsername(username);
        prop.setPassword(password);
        prop.setDatabase(database);
        prop.setParams(params);
        AppSourceStruct app = new AppSourceStruct();
        app.setSourceProp(prop);
        // computeIfAbsent on ConcurrentHashMap creates each factory map once even under concurrent
        // calls. Replacing an existing id installs a fresh entry, so the old entry's idle
        // connections are no longer reachable through the map.
        databaseMap.computeIfAbsent(factoryKey, key -> new ConcurrentHashMap<>()).put(id, app);
    }
}
