/*
 * Record of one SQL execution as filled by Database.record: the source id of the Database
 * instance, not its factory key, plus the SQL text. Database sets the start time before execution
 * and the duration after it, for failed executions too.
 */
package com.yy.database.recoder;

/**
 * 一条已执行语句的记录，交给 ExecuteRecorderInterface.record
 */
public class ExecuteStruct
{
    private String source;
    private String sql;
    private long datetime;
    private long duration;
    
    public String getSource()
    {
        return source;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
    
    public String getSql()
    {
        return sql;
    }
    
    public void setSql(String sql)
    {
        this.sql = sql;
    }
    
    /**
     * @return 开始执行的时间（毫秒时间戳）
     */
    public long getDatetime()
    {
        return datetime;
    }
    
    public void setDatetime(long datetime)
    {
        this.datetime = datetime;
    }
    
    /**
     * @return 执行耗时（毫秒）
     */
    public long getDuration()
    {
        return duration;
    }
    
    public void setDuration(long duration)
    {
        this.duration = duration;
    }
}
