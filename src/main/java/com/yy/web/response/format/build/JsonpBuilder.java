package com.yy.web.response.format.build;

import com.yy.statuscode.StatuscodeMap;
import com.yy.web.WebSite;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonpBuilder extends WebSite implements BuildInterface {
	public JsonpBuilder(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public byte[] build(StatuscodeMap result) {
		String callback = getStringParam("callback");
		if (callback == null || callback.isEmpty()) {
			callback = "callback";
		}
		// only allow identifier characters in the callback name
		callback = callback.replaceAll("[^\\w$.]", "");
		
		String json = result.toJson();
		if (json != null) {
			return new StringBuilder().append(callback).append("(").append(json).append(")").toString().getBytes(StandardCharsets.UTF_8);
		}
		
		return null;
	}

}
