package com.yy.web.config.struct;

/**
 * 工厂数据源结构体，对应 database.xml 的 db 节点，无行为只有属性和属性方法
 */
public class FactoryDbStruct {
    // 数据源 id
    private String id;
    // 是否可经远程数据代理访问
    private boolean agentable;
    // 驱动
    private String driver;
    // 连接地址
    private String url;
    // 主机
    private String host;
    // 端口
    private int port;
    // 用户名
    private String username;
    // 密码
    private String password;
    // 数据库名
    private String database;
    // 连接参数
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAgentable() {
        return agentable;
    }

    public void setAgentable(boolean agentable) {
        this.agentable = agentable;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
