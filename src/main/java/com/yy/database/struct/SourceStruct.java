package com.yy.database.struct;

import com.yy.util.MapValue;
import com.yy.util.StringUtil;

public class SourceStruct
{
    public final static String MYSQL_NAME = "mysql";
    public final static String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
    public final static String MYSQL_URL = "jdbc:mysql://{host}:{port}/{database}?{params}";
    
    public final static String MARIADB_NAME = "mariadb";
    public final static String MARIADB_DRIVER = "org.mariadb.jdbc.Driver";
    public final static String MARIADB_URL = "jdbc:mariadb://{host}:{port}/{database}?{params}";
    
    public final static String SQLSERVER_NAME = "sqlserver";
    public final static String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    public final static String SQLSERVER_URL = "jdbc:sqlserver://{host}:{port};DatabaseName={database}";
    
    public final static String ORACLE_NAME = "oracle";
    public final static String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    public final static String ORACLE_URL = "jdbc:oracle:thin:@{host}:{port}:{database}";
    
    public final static String SQLITE_NAME = "sqlite";
    public final static String SQLITE_DRIVER = "org.sqlite.JDBC";
    public final static String SQLITE_URL = "jdbc:sqlite:{database}";
    
    public final static String POSTGRESQL_NAME = "postgresql";
    public final static String POSTGRESQL_DRIVER = "org.postgresql.Driver";
    public final static String POSTGRESQL_URL = "jdbc:postgresql://{host}:{port}/{database}";
    
    private String driver = "";
    private String url = "";
    private String host = "";
    private int port = 0;
    private String username = "";
    private String password = "";
    private String database = "";
    private String params = "";
    
    public String getDriver()
    {
        String jsonDriver = driver.toLowerCase().trim();
        if (jsonDriver.equals("{" + SQLSERVER_NAME + "}"))
        {
            return SQLSERVER_DRIVER;
        }
        else if (jsonDriver.equals("{" + MYSQL_NAME + "}"))
        {
            return MYSQL_DRIVER;
        }
        else if (jsonDriver.equals("{" + MARIADB_NAME + "}"))
        {
            return MARIADB_DRIVER;
        }
        else if (jsonDriver.equals("{" + ORACLE_NAME + "}"))
        {
            return ORACLE_DRIVER;
        }
        else if (jsonDriver.equals("{" + SQLITE_NAME + "}"))
        {
            return SQLITE_DRIVER;
        }
        else if (jsonDriver.equals("{" + POSTGRESQL_NAME + "}"))
        {
            return POSTGRESQL_DRIVER;
        }
        return driver.trim();
    }
    
    public void setDriver(String driver)
    {
        this.driver = driver;
    }
    
    public String getUrl()
    {
        String dest = "";
        if (!StringUtil.isEmpty(this.url))
        {
            dest = this.url;
        }
        else
        {
            String driver = getDriver();
            if (driver.equals(SQLSERVER_DRIVER))
            {
                dest = SQLSERVER_URL;
            }
            else if (driver.equals(MYSQL_DRIVER))
            {
                dest = MYSQL_URL;
            }
            else if (driver.equals(MARIADB_DRIVER))
            {
                dest = MARIADB_URL;
            }
            else if (driver.equals(ORACLE_DRIVER))
            {
                dest = ORACLE_URL;
            }
            else if (driver.equals(SQLITE_DRIVER))
            {
                dest = SQLITE_URL;
            }
            else if (driver.equals(POSTGRESQL_DRIVER))
            {
                dest = POSTGRESQL_URL;
            }
            else
            {
                dest = MYSQL_URL;
            }
        }
        MapValue map = new MapValue();
        map.put("host", getHost());
        map.put("port", getPort());
        map.put("database", getDatabase());
        map.put("params", getParams());
        dest = StringUtil.substitute(dest, map);
        return dest;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getHost()
    {
        return host;
    }
    
    public void setHost(String host)
    {
        this.host = host;
    }
    
    public int getPort()
    {
        return port;
    }
    
    public void setPort(int port)
    {
        this.port = port;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public String getDatabase()
    {
        return database;
    }
    
    public void setDatabase(String database)
    {
        this.database = database;
    }

    public String getParams()
    {
        return params;
    }

    public void setParams(String params)
    {
        this.params = params;
    }
}
