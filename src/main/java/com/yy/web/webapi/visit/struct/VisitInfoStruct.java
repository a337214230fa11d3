/*
 * Plain bean holding a visitor's factory key, language, user id, username, nickname and token.
 * Each one is only stored by its setter and returned by its getter, with no checks or conversion.
 */
package com.yy.web.webapi.visit.struct;

/**
 * 访客信息
 */
public class VisitInfoStruct {
	private String factoryKey;
	private String language;
	/**
	 * Primitive int, so a visitor whose id was never set reads as 0, not null.
	 */
	private int userId;
	private String username;
	private String nickname;
	private String token;

	public String getFactoryKey() {
		return factoryKey;
	}

	public void setFactoryKey(String factoryKey) {
		this.factoryKey = factoryKey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
