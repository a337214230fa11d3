package com.yy.web.response.format.build;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.web.WebSite;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonBuilder extends WebSite implements BuildInterface {
	public JsonBuilder(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public byte[] build(StatuscodeMap result) {
		try {
			return result.toJson().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}

}
