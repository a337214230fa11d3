package com.yy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.log.Logger;

import java.io.File;

/**
 * 支持注释的 JSON 配置文件工具类
 * 
 */
public class JsonConfigUtil {

	/**
	 * 读取 Json 配置文件
	 * 
	 * @param file
	 *            文件路径
	 * @return 读取结果：<br>
	 *         如果文件不存在或文件中配置内容读取错误则返回空值 null<br>
	 *         文件中如有注释内容，则会进行过滤。
	 */
	public static JSONObject read(String file) {
		return read(new File(file));
	}

	/**
	 * 读取 Json 配置文件
	 * 
	 * @param file
	 *            文件
	 * @return 读取结果：<br>
	 *         如果文件不存在或文件中配置内容读取错误则返回空值 null<br>
	 *         文件中如有注释内容，则会进行过滤。
	 */
	public static JSONObject read(File file) {
		if (file.exists()) {
			String content = filter(FileUtil.read(file));
			if (!StringUtil.isEmpty(content)) {
				try {
					return JSON.parseObject(content);
				} catch (Exception e) {
					Logger.printStackTrace("解析 JSON 内容失败，" + content, e);
				}
			}
		}
		return null;
	}

	/**
	 * 过滤 Json 内容中的注释（"/*注释* /" 和 "//注释"两种），字符串中的内容不动
	 * 
	 * @param content
	 *            JSON内容
	 * @return 过滤后的JSON内容
	 */
	public static String filter(String content) {
		if (content != null) {
			return content.replaceAll("(\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\")|/\\*[^\\f]*?\\*/|//[^\n]*", "$1");
		}
		return null;
	}

	/**
	 * 存储JSON内容到文件
	 * 
	 * @param json
	 *            JSON内容
	 * @param file
	 *            文件路径
	 * @return 执行结果：成功 true，失败 false
	 */
	public static boolean save(JSONObject json, File file) {
		return save(json.toJSONString(), file);
	}

	/**
	 * 存储JSON内容到文件
	 * 
	 * @param json
	 *            JSON内容
	 * @param file
	 *            文件路径
	 * @return 执行结果：成功 true，失败 false
	 */
	public static boolean save(String json, File file) {
		return FileUtil.save(file, json);
	}
}
