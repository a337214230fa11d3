package com.yy.web.webapi.permission;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.statuscode.StatuscodeMap;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;

/**
 * An action that needs permission 9101.
 */
@ApiClass(path = "test/permissionProbe")
public class PermissionProbeApi extends Responsor
{
    public PermissionProbeApi(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }

    @ApiAction(permission = 9101)
    public StatuscodeMap secret()
    {
        return StatuscodeMap.instance("opened");
    }
}
