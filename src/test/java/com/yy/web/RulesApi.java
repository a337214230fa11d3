package com.yy.web;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiClassAction;
import com.yy.web.request.annotation.ApiParam;
import com.yy.web.request.annotation.enums.Method;
import com.yy.web.request.annotation.enums.ParamType;
import com.yy.web.request.router.RequestRouter;
import com.yy.web.response.Responsor;

/**
 * An application's Responsor with one action for each @ApiAction rule
 */
@ApiClass(path = "test/rules")
@ApiClassAction(action = "classAction", annotation = @ApiAction(params = @ApiParam(name = "n", type = ParamType.INT)))
public class RulesApi extends Responsor
{
    public RulesApi(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }

    private StatuscodeMap user()
    {
        MapValue user = new MapValue();
        user.put("userId", getUserId());
        user.put("username", getUsername());
        user.put("language", getLanguage());
        return StatuscodeMap.instance(user);
    }

    @ApiAction(login = true)
    public StatuscodeMap login()
    {
        return user();
    }

    @ApiAction(admin = true)
    public StatuscodeMap admin()
    {
        return user();
    }

    @ApiAction(sysadmin = true)
    public StatuscodeMap sysadmin()
    {
        return user();
    }

    @ApiAction(login = true, checkTokenFromServer = "center")
    public StatuscodeMap checked()
    {
        return user();
    }

    @ApiAction(methods = Method.PUT)
    public StatuscodeMap put()
    {
        return StatuscodeMap.instance(1);
    }

    @ApiAction(params = {@ApiParam(name = "n", type = ParamType.INT), @ApiParam(name = "s", must = false, defaultValue = "d")})
    public StatuscodeMap params()
    {
        return StatuscodeMap.instance(getIntParam("n") + getStringParam("s"));
    }

    public StatuscodeMap classAction()
    {
        return StatuscodeMap.instance("n" + getIntParam("n"));
    }

    @ApiAction(disabled = true)
    public StatuscodeMap disabled()
    {
        return StatuscodeMap.instance(1);
    }

    @ApiAction(whiteParams = "a")
    public StatuscodeMap white()
    {
        return StatuscodeMap.instance(getParams());
    }

    @ApiAction(blackParams = "b")
    public StatuscodeMap black()
    {
        return StatuscodeMap.instance(getParams());
    }

    @ApiAction(methods = Method.PUT)
    public StatuscodeMap form()
    {
        return StatuscodeMap.instance(getPutParams());
    }

    @ApiAction
    public StatuscodeMap hold()
    {
        return StatuscodeMap.instance(new RequestRouter(getRequest(), getResponse()).replaceHold("@include(\"pagetest/inc/head.html\")$appCode"));
    }

    @ApiAction
    public StatuscodeMap list()
    {
        MapValue row = new MapValue();
        row.put("name", "yy");
        row.put("count", 3);
        return StatuscodeMap.instance(Arrays.asList(row));
    }
}
