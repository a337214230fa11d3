package com.yy.service.mail;

import com.yy.util.NumberUtil;
import com.yy.web.config.WebConfig;

public class MailSenderFactory{
	
	private static MailSender service = null;
	
	
	public static MailSender getSender(){
		if(service == null){
			service = new MailSender(
					WebConfig.getConfig("mailServer-smtp"),
					NumberUtil.parseInt(WebConfig.getConfig("mailServer-port")),
					WebConfig.getConfig("mailServer-ssl").equals("1"),
					WebConfig.getConfig("mailServer-username"),
					WebConfig.dePassword(WebConfig.getConfig("mailServer-password"))
				);		
		}
		return service;
	}
}
