package com.yy.web.config.struct;

/**
 * Web服务器结构体，无行为只有属性和属性方法
 */
public class WebHostStruct {
    // id
    private String id;
    // 名称
    private String name;
    // 是否启用
    private boolean enabled;
    // 局域网域名
    private String lanHost;
    // 局域网端口
    private int lanPort;
    // 广域网域名
    private String wanHost;
    // 广域网端口
    private int wanPort;
    // 局域网协议
    private String lanScheme;
    // 广域网协议
    private String wanScheme;
    // 局域网根路径
    private String lanContextPath;
    // 广域网根路径
    private String wanContextPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLanHost() {
        return lanHost;
    }

    public void setLanHost(String lanHost) {
        this.lanHost = lanHost;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    public String getWanHost() {
        return wanHost;
    }

    public void setWanHost(String wanHost) {
        this.wanHost = wanHost;
    }

    public int getWanPort() {
        return wanPort;
    }

    public void setWanPort(int wanPort) {
        this.wanPort = wanPort;
    }

    public String getLanScheme() {
        return lanScheme;
    }

    public void setLanScheme(String lanScheme) {
        this.lanScheme = lanScheme;
    }

    public String getWanScheme() {
        return wanScheme;
    }

    public void setWanScheme(String wanScheme) {
        this.wanScheme = wanScheme;
    }

    public String getLanContextPath() {
        return lanContextPath;
    }

    public void setLanContextPath(String lanContextPath) {
        this.lanContextPath = lanContextPath;
    }

    public String getWanContextPath() {
        return wanContextPath;
    }

    public void setWanContextPath(String wanContextPath) {
        this.wanContextPath = wanContextPath;
    }
}
