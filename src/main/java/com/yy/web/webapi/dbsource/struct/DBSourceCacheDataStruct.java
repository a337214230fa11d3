package com.yy.web.webapi.dbsource.struct;

public class DBSourceCacheDataStruct {
    private String dbSource;
    private String sqlNamespace;

    public String getDbSource() {
        return dbSource;
    }

    public void setDbSource(String dbSource) {
        this.dbSource = dbSource;
    }

    public String getSqlNamespace() {
        return sqlNamespace;
    }

    public void setSqlNamespace(String sqlNamespace) {
        this.sqlNamespace = sqlNamespace;
    }
}
