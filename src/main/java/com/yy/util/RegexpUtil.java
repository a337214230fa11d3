package com.yy.util;

public class RegexpUtil {
	/**
	 * 基本密码：6 位以上，不含空白
	 */
	public static boolean isBasePassword(String password) {
		return password != null && password.matches("\\S{6,}");
	}

	/**
	 * 中等强度密码：8 位以上，含字母和数字
	 */
	public static boolean isStrongPasswrod(String password) {
		return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)\\S{8,}");
	}

	/**
	 * 高强度密码：8 位以上，含大写字母、小写字母、数字和其他字符
	 */
	public static boolean isMoreStrongPasswrod(String password) {
		return password != null && password.matches("(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s])\\S{8,}");
	}
}
