package com.yy.web.db;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.MapValue;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiParam;
import com.yy.web.request.annotation.enums.Method;
import com.yy.web.request.annotation.enums.ParamType;
import com.yy.web.response.Responsor;
import com.yy.web.response.resultset.PageListResultStruct;

/**
 * Named SQL db.book.* (WEB-INF/sql/versions/1.0/db/book.xml) on table book
 */
@ApiClass(path = "db/shelf")
public class ShelfApi extends Responsor
{
    public ShelfApi(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }

    private MapValue sqlParams()
    {
        MapValue params = getParams();
        params.put("$sqlTransferred", true);
        return params;
    }

    @ApiAction(methods = Method.POST, params = {@ApiParam(name = "title"), @ApiParam(name = "price", type = ParamType.INT), @ApiParam(name = "author")})
    public StatuscodeTypeMap<Integer> add()
    {
        return dbInsertReturnIdMap("yiyuen", "db.book.add", sqlParams());
    }

    @ApiAction(params = @ApiParam(name = "author"))
    public StatuscodeTypeMap<PageListResultStruct<MapValue>> byAuthor()
    {
        return dbSelectPageMap("yiyuen", "db.book.page", "db.book.count", null, getIntParam("__pageSize"), getIntParam("__page"), sqlParams(), null);
    }
}
