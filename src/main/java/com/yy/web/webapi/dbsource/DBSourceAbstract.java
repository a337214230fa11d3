package com.yy.web.webapi.dbsource;

import com.yy.log.Logger;
import com.yy.web.response.Responsor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DBSourceAbstract extends Responsor {
    private String dbSource = "yiyuen";
    private boolean dbSourceSetted = false;

    private String sqlNamespace = "com.";
    private boolean sqlNamespaceSetted = false;

    public DBSourceAbstract(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    public DBSourceAbstract(HttpServletRequest request, HttpServletResponse response, String dbSource, String sqlNamespace) {
        super(request, response);

        this.dbSource = dbSource;
        this.sqlNamespace = sqlNamespace;
    }

    public String getDbSource() {
        return dbSource;
    }

    public void setDbSource(String value) {
        if (!dbSourceSetted) {
            this.dbSource = value;
            dbSourceSetted = true;
        } else {
            Logger.log("dbSource setted");
        }
    }

    public String getSqlNamespace() {
        return sqlNamespace;
    }

    public void setSqlNamespace(String value) {
        if (!sqlNamespaceSetted) {
            this.sqlNamespace = value;
            sqlNamespaceSetted = true;
        } else {
            Logger.log("sqlNamespace setted");
        }
    }
}
