/*
 * Mutable record of one Apache MINA IoSession with its busy flag, app code, client id, a
 * timestamp, a registration flag and registration time. Fields are read and written only through
 * plain accessors with no checks or locking, so callers sharing an instance across threads
 * coordinate access themselves. Date values are stored by reference, not copied.
 */
package com.yy.remotedata;

import java.util.Date;

import org.apache.mina.core.session.IoSession;

/**
 * 连接会话信息
 */
public class SessionStruct {

	private IoSession session;
	private boolean busy;
	private String appCode;
	private String clientId;
	private Date datetime;
	private boolean registed;
	private Date registDatetime;

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public boolean isRegisted() {
		return registed;
	}

	public void setRegisted(boolean registed) {
		this.registed = registed;
	}

	public Date getRegistDatetime() {
		return registDatetime;
	}

	public void setRegistDatetime(Date registDatetime) {
		this.registDatetime = registDatetime;
	}
}
