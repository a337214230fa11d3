/*
 * Sends HTML mail over SMTP through a JavaMail Session built once in the constructor. When a
 * username is set, it is both the sender address and the login passed to Transport.send; otherwise
 * no authentication is requested and the sender comes from the session default. send reports
 * failure as false after logging.
 */
package com.yy.service.mail;

import com.yy.log.Logger;
import com.yy.util.StringUtil;

import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * SMTP 邮件发送，有用户名时才进行认证
 */
public class MailSender{
	
	private Session session;
	private String username;
	private String password;
	
	public MailSender(String smtpHost, int port, boolean ssl, String username, String password){
		this.username = username;
		this.password = password;
		
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		// A port of 0 or less leaves mail.smtp.port unset, so JavaMail's default port applies.
		if(port > 0){
			props.put("mail.smtp.port", String.valueOf(port));
		}
		props.put("mail.smtp.ssl.enable", String.valueOf(ssl));
		// The auth setting agrees with whether send passes credentials to Transport.send below.
		props.put("mail.smtp.auth", String.valueOf(!StringUtil.isEmpty(username)));
		this.session = Session.getInstance(props);
	}
	
	/**
	 * 发送 html 邮件
	 * @param to		收件人地址
	 * @param subject	标题
	 * @param content	html 内容
	 * @return	发送成功返回 true
	 */
	public boolean send(String[] to, String subject, String content){
		try{
			MimeMessage message = new MimeMessage(session);
			if(StringUtil.isEmpty(username)){
				message.setFrom();
			}
			else{
				// The username must be a valid mail address here; otherwise InternetAddress throws
				// and send returns false.
				message.setFrom(new InternetAddress(username));
			}
			InternetAddress[] addresses = new InternetAddress[to.length];
			for(int i = 0; i < to.length; i++){
				addresses[i] = new InternetAddress(to[i]);
			}
			message.setRecipients(MimeMessage.RecipientType.TO, addresses);
			message.setSubject(subject, "UTF-8");
			message.setContent(content, "text/html;charset=UTF-8");
			message.setSentDate(new Date());
			
			if(StringUtil.isEmpty(username)){
				Transport.send(message);
			}
			else{
				Transport.send(message, username, password);
			}
			return true;
		}
		catch(Exception e){
			// Any failure, including a null or invalid recipient, ends here rather than
			// propagating.
			Logger.printStackTrace(e);
			return false;
		}
	}
}
