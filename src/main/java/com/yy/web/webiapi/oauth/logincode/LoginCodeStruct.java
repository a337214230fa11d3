/*
 * Plain bean filled by LoginCode.decode. JavaConfigTest checks the length of its code against
 * LoginCode.LOGIN_CODE_SIZE.
 */
package com.yy.web.webiapi.oauth.logincode;

/**
 * 登录码解码后的内容：网站 appCode、随机码和时间戳
 */
public class LoginCodeStruct
{
	private String appCode;
	private String code;
	/**
	 * Milliseconds since the epoch; JavaConfigTest expects it within a minute of
	 * System.currentTimeMillis().
	 */
	private long timestamp;
	
	public String getAppCode()
	{
		return appCode;
	}
	
	public void setAppCode(String appCode)
	{
		this.appCode = appCode;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
