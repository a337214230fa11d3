package com.yy.web.config.struct;

import java.util.List;

/**
 * 工厂（业务库）结构体，对应 database.xml 的 factory 节点，无行为只有属性和属性方法
 */
public class FactoryStruct {
    // 索引
    private String key;
    // 名称
    private String name;
    // 使用的版本
    private String version;
    // 数据源列表
    private List<FactoryDbStruct> dbList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<FactoryDbStruct> getDbList() {
        return dbList;
    }

    public void setDbList(List<FactoryDbStruct> dbList) {
        this.dbList = dbList;
    }
}
