package com.yy.service.sms;

public class SmsService{
	
	/**
	 * 待完成，待接入短信服务
	 */
	public void send(){
	}		
}
