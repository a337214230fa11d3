package com.yy.database.struct;

import java.sql.Connection;

public class UsingStruct
{
    private String app;
    private String source;
    private int connId;
    private Connection conn;
    private long datetime;
    
    public String getApp()
    {
        return app;
    }
    
    public void setApp(String app)
    {
        this.app = app;
    }
    
    public String getSource()
    {
        return source;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
    
    public int getConnId()
    {
        return connId;
    }
    
    public void setConnId(int connId)
    {
        this.connId = connId;
    }

    public Connection getConn()
    {
        return conn;
    }

    public void setConn(Connection conn)
    {
        this.conn = conn;
    }

    public long getDatetime()
    {
        return datetime;
    }

    public void setDatetime(long datetime)
    {
        this.datetime = datetime;
    }
}
