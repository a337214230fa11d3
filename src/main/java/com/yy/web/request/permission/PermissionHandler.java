package com.yy.web.request.permission;

import com.yy.cache.CacheConfig;
import com.yy.cache.ConfigErrorException;
import com.yy.cache.handler.MapCacheHandler;
import com.yy.util.StringUtil;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 角色权限处理类
 *
 */
public class PermissionHandler {
	/** 权限集合缓存key **/
	private static final String COLLECTION_KEY = "COLLECTION";
	
	/** 权限缓存key **/
	private static final String USER_KEY = "user_{userId}";
	
	/** 缓存处理器 **/
	private MapCacheHandler<int[]> cacheHandler;

	/**
	 * 权限处理器
	 * @param cache 缓存，只支持MapCache和Redis缓存
	 * @throws ConfigErrorException
	 */
	public PermissionHandler(CacheConfig cache) throws ConfigErrorException {
		if (cache != null) {
			cacheHandler = new MapCacheHandler<int[]>(cache){};
		}else {
			throw new NullPointerException("cache 参数不能为空");
		}
	}
	
	/**
	 * 获取缓存处理器
	 * @return
	 */
	private MapCacheHandler<int[]> getCacheHandler() {
		return cacheHandler;
	}
	
	/**
	 * 获取权限集合缓存
	 * @return
	 */
	protected int[] getCollectionCache() {
		return getCacheHandler().get(COLLECTION_KEY);
	}
	
	/**
	 * 获取用户权限缓存
	 * @param userId
	 * @return
	 */
	protected int[] getUserCache(int userId) {
		return getCacheHandler().get(userId + "");
	}
	
	/**
	 * 获取用户权限Key
	 * @param userId 用户ID
	 * @return
	 */
	protected String getUserKey(int userId) {
		// user_{userId}
		return StringUtil.substitute(USER_KEY, userId + "");
	}
	
	/**
	 * 保存全部权限
	 * @param permissions
	 */
	protected void saveCollection(int[] permissions) {
		getCacheHandler().set(COLLECTION_KEY, permissions);
	}
	
	/**
	 * 保存用户权限
	 * @param userId
	 * @param permissions
	 */
	protected void saveToUser(int userId, int[] permissions) {
		getCacheHandler().set(userId + "", permissions);
	}
	
	/**
	 * 添加1个权限
	 * @param permission
	 */
	public void add(int permission) {
		int[] permissions = new int[] {permission};
		add(permissions);
	}
	
	/**
	 * 添加多个权限
	 * @param permissions
	 */
	public void add(int[] permissions) {
		int[] arr = getCollectionCache();
		if (arr == null) {
			arr = new int[] {};
		}
		arr = ArrayUtils.addAll(arr, permissions);
		if (arr == null) {
			arr = new int[] {};
		}
		saveCollection(arr);
	}
	
	/**
	 * 删除1个权限
	 * @param permission
	 */
	public void remove(int permission) {
		int[] permissions = new int[] {permission};
		remove(permissions);
	}
	
	/**
	 * 删除多个权限
	 * @param permissions
	 */
	public void remove(int[] permissions) {
		int[] arr = getCollectionCache();
		if (arr != null) {
			arr = ArrayUtils.removeElements(arr, permissions);
			if (arr == null) {
				arr = new int[] {};
			}
		}
		saveCollection(arr);
	}
	
	/**
	 * 添加1个权限到指定的用户
	 * @param userId
	 * @param permission 被添加的权限
	 */
	public void addToUser(int userId, int permission) {
		int[] permissions = new int[] {permission};
		addToUser(userId, permissions);
	}
	
	/**
	 * 添加多个权限到指定的用户
	 * @param userId
	 * @param permissions 被添加的多个权限
	 */
	public void addToUser(int userId, int[] permissions) {
		getCacheHandler().set(userId + "", ArrayUtils.addAll(getUserAll(userId), permissions));
	}
	
	/**
	 * 从指定的用户中删除1个权限
	 * @param userId
	 * @param permission 被删除的权限
	 */
	public void removeFromUser(int userId, int permission) {
		int[] permissions = new int[] {permission};
		removeFromUser(userId, permissions);
	}
	
	/**
	 * 从指定的用户中删除多个权限
	 * @param userId
	 * @param permissions 被删除的多个权限
	 */
	public void removeFromUser(int userId, int[] permissions) {
		int[] arr = getUserAll(userId);
		if (arr != null) {
			arr = ArrayUtils.removeElements(arr, permissions);
			if (arr == null) {
				arr = new int[] {};
			}
		}
		saveToUser(userId, arr);
	}
	
	/**
	 * 是否有全局权限
	 * @param permission 权限
	 * @return
	 */
	public boolean has(int permission) {
		for (int p : ArrayUtils.nullToEmpty(getAll())) {
			if (p == permission) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否有全局权限
	 * @param permissions 多个权限
	 * @return 所有权限均有时返回true
	 */
	public boolean has(int[] permissions) {
		return has(getAll(), permissions);
	}
	
	/**
	 * 是否有用户权限
	 * @param userId 用户id
	 * @param permission 权限
	 * @return
	 */
	public boolean userHas(int userId, int permission) {
		for (int p : ArrayUtils.nullToEmpty(getUserAll(userId))) {
			if (p == permission) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否有用户权限
	 * @param userId 用户id
	 * @param permissions 多个权限
	 * @return 所有权限均有时返回true
	 */
	public boolean userHas(int userId, int[] permissions) {
		return has(getUserAll(userId), permissions);
	}
	
	/**
	 * 权限组source里是否包含了权限组permissions
	 * @param source
	 * @param permissions 被判断的权限组permissions
	 * @return 所有权限均有时返回true
	 */
	private boolean has(int[] source, int[] permissions) {
		// 是否有全部权限
		boolean hasAll = true;
		// 参数权限组为空或长度为0时，直接返回false
		if (permissions == null || permissions.length <= 0) {
			hasAll = false;
			return hasAll;
		}
		
		for (int permission : permissions) {
			// 当前循环权限是否有此权限
			boolean has = false;
			for (int p : ArrayUtils.nullToEmpty(source)) {
				if (p == permission) {
					has = true;
					break;
				}
			}
			// 如果没有任意的权限，表示没有全部权限，返回false
			if (!has) {
				hasAll = false;
				break;
			}
		}
		
		return hasAll;
	}
	
	/**
	 * 获取全部权限
	 * @return
	 */
	public int[] getAll() {
		return getCollectionCache();
	}
	
	/**
	 * 获取指定用户全部权限
	 * @param userId
	 * @return
	 */
	public int[] getUserAll(int userId) {
		return getUserCache(userId);
	}
}
