/*
 * Stand-in for the sign-in service's host list (api/host/getAll), read by VisitWhite; the hosts are read from
 * hosts.json beside this file.
 */
package com.yy.stubs.visit;

import com.yy.statuscode.StatuscodeMap;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ApiClass(path = "host")
public class HostApi extends Responsor {
	public HostApi(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@ApiAction
	public StatuscodeMap getAll() {
		return StatuscodeMap.instance(VisitApi.read("hosts.json"));
	}
}
