package com.yy.web.request.permission;

import com.yy.cache.CacheConfig;
import com.yy.cache.ConfigErrorException;
import com.yy.web.config.WebConfig;

import java.util.HashMap;
import java.util.Map;

public class PermissionFactory {
	/** 权限列表 **/
	private static Map<String, PermissionHandler> permissions = new HashMap<String, PermissionHandler>();

	/**
	 * 获取所有权限处理器
	 * @return
	 */
	public static Map<String, PermissionHandler> getAll() {
		return permissions;
	}
	
	/**
	 * 获取新建PermissionHandler实例
	 * @param cache
	 * @return
	 * @throws ConfigErrorException
	 */
	public static PermissionHandler newInstance(CacheConfig cache) throws ConfigErrorException {
		return newInstance(WebConfig.getDefaultFactory(), cache);
	}
	
	/**
	 * 创建默认规则的权限处理器
	 * @param name
	 * @return
	 * @throws ConfigErrorException
	 */
	public static PermissionHandler newInstance(String name) throws ConfigErrorException {
		CacheConfig cache = new CacheConfig();
		cache.setName(name);
		cache.setExpires(60 * 60 * 24);
		cache.setSaveMemory(true);
		cache.setListItemKey("userId");
		PermissionHandler permission = new PermissionHandler(cache);
		getAll().put(name, permission);
		return permission;
	}
	
	/**
	 * 获取新建PermissionHandler实例
	 * @param name 名称
	 * @param cache
	 * @return
	 * @throws ConfigErrorException
	 */
	public static PermissionHandler newInstance(String name, CacheConfig cache) throws ConfigErrorException {
		PermissionHandler permission = new PermissionHandler(cache);
		getAll().put(name, permission);
		return permission;
	}
	
	/**
	 * 获取PermissionHandler
	 * @return
	 */
	public static PermissionHandler get(String name) {
		return getAll().get(name);
	}
	
	/**
	 * 删除权限
	 * @param name
	 * @return
	 */
	public static PermissionHandler remove(String name) {
		return getAll().remove(name);
	}
}
