package com.yy.util;

/**
 * 防注入过滤，与 UrlUtil.xss 一样把危险字符换为全角或转义
 */
public class XXSUtil {
	/**
	 * 用于 SQL 字符串值：引号、反斜杠和分号换为全角
	 */
	public static String sql(String value) {
		return StringUtil.unNull(value).replace("'", "＇").replace("\"", "＂").replace("\\", "＼").replace(";", "；");
	}

	/**
	 * 用于 HTML 内容：转为实体
	 */
	public static String html(String value) {
		return StringUtil.unNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * 用于 JavaScript 字符串：转义引号、反斜杠、换行和尖括号
	 */
	public static String js(String value) {
		return StringUtil.unNull(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c").replace(">", "\\x3e");
	}
}
