package com.yy.database.struct;

import java.sql.Connection;

public class ConnStruct
{
    private int connId;
    private long lastDate;
    private Connection conn;
    
    public int getConnId()
    {
        return connId;
    }
    public void setConnId(int connId)
    {
        this.connId = connId;
    }
    public long getLastDate()
    {
        return lastDate;
    }
    public void setLastDate(long lastDate)
    {
        this.lastDate = lastDate;
    }
    public Connection getConn()
    {
        return conn;
    }
    public void setConn(Connection conn)
    {
        this.conn = conn;
    }
}
