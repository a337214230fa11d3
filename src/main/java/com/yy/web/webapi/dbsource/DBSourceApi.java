package com.yy.web.webapi.dbsource;

import com.yy.database.Database;
import com.yy.statuscode.StatuscodeMap;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ApiClass(path = "base/dbSource")
public class DBSourceApi extends Responsor {
    public DBSourceApi(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @ApiAction
    public StatuscodeMap getDatabaseMap() {
        return StatuscodeMap.instance(Database.getDatabaseMap());
    }

    @ApiAction
    public StatuscodeMap getUsingList() {
        return StatuscodeMap.instance(Database.getUsingList());
    }
}
