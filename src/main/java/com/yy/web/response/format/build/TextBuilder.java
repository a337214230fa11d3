package com.yy.web.response.format.build;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.StringUtil;
import com.yy.web.WebSite;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TextBuilder extends WebSite implements BuildInterface {
	public TextBuilder(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public byte[] build(StatuscodeMap result) {
		try {
			int code = result.getCode();
			if (code == 1) {
				Object res = result.getResult();
				if (!StringUtil.isEmpty(StringUtil.unNull(res))) {
					return result.getResultAsString().getBytes("UTF-8");
				}
				return "".getBytes();
			} else {
				return result.toJson().getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}

}
