package com.yy.web.webiapi.oauth.logincode;

import com.yy.java.config.JavaConfig;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.WebSite;
import com.yy.web.config.WebConfig;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录码由网站appcode、随机码和时间戳组成，以逗号分隔，再经BASE64编码
 * 网站的登录码，由网站自己（IAPI程序）去产生和解释
 */
public class LoginCode extends WebSite
{
	
	public LoginCode(HttpServletRequest request, HttpServletResponse response)
	{
		super(request, response);
	}

	public static final int LOGIN_CODE_SIZE=32;
	public static final String CODE_SPLITER=",";
	public static String generate()
	{
		String code=StringUtil.gsid(LOGIN_CODE_SIZE);
		Date date=new Date();
		long timestamp=date.getTime();
		code=WebConfig.getAppCode() +CODE_SPLITER+code+CODE_SPLITER+timestamp;
		return JavaConfig.BASE64Encode(code);
	}
	
	public static LoginCodeStruct decode(String loginCode)
	{
		LoginCodeStruct codeStruct=null;
		
		loginCode=JavaConfig.BASE64Decode(loginCode);
		loginCode=StringUtil.unNull(loginCode);
		String codes[]=loginCode.split(CODE_SPLITER);
		String appCode=codes[0];
		String code=codes[1];
		long timestamp= NumberUtil.parseLong(codes[2]);
		codeStruct=new LoginCodeStruct();
		codeStruct.setAppCode(appCode);
		codeStruct.setCode(code);
		codeStruct.setTimestamp(timestamp);
		return codeStruct;
	}
}
