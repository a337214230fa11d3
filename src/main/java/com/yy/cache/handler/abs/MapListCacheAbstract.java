package com.yy.cache.handler.abs;

import com.yy.cache.CacheConfig;
import com.yy.cache.CacheFactory;
import com.yy.cache.ConfigErrorException;
import com.yy.cache.DuplicatedHandlerNameException;
import com.yy.cache.handler.MapListCacheHandler;
import com.yy.log.Logger;
import com.yy.util.list.ListFilter;

import java.util.List;
import java.util.Map;

public abstract class MapListCacheAbstract<T> extends BaseCacheAbstract<T, MapListCacheHandler<T>> {
	public MapListCacheAbstract(CacheConfig config) {
		super(config);
	}

	@Override
	public MapListCacheHandler<T> getCache() {
		if (cache == null) {
			try {
				cache = CacheFactory.newMapListHandler(getConfig(), getTClass());
			} catch (ConfigErrorException | DuplicatedHandlerNameException e) {
				Logger.printStackTrace(e);
				return null;
			}

			reloadCache();
		}
		return cache;
	}

	/**
	 * 重新加载缓存（此处不做处理）
	 */
	@Override
	public void reloadCache() {

	}

	/**
	 * 重新加载缓存（需要覆盖）
	 */
	public abstract void reloadCache(String key);

	public Map<String, List<T>> get() {
		return getCache().get();
	}

	public List<T> getList(String key) {
		MapListCacheHandler<T> cache = getCache();
		List<T> list = cache.get(key);
		if (list == null) {
			reloadCache(key);
			list = cache.get(key);
		}
		return list;
	}

	/**
	 * 根据key和id获取数据
	 * @param key
	 * @param id
	 * @return 有数据返回T，无数据时返回null
	 */
	public T get(String key, Object id) {
		MapListCacheHandler<T> cache = getCache();
		T item = cache.get(key, id);
		if (item == null) {
			this.getList(key);
			item = cache.get(key, id);
		}
		return item;
	}

	/**
	 * 获取名称（需要覆盖）
	 * @param key
	 * @param id
	 * @return
	 */
	public abstract String getName(String key, Object id);

	public void set(Map<String, List<T>> map) {
		getCache().set(map);
	}

	public void set(String key, List<T> list) {
		getCache().set(key, list);
	}

	public void set(String key, T item) {
		getCache().set(key, item);
	}

	public void add(String key, T item) {
		getCache().add(key, item);
	}

	public void remove(String key) {
		getCache().remove(key);
	}

	public void remove(String key, T item) {
		getCache().remove(key, item);
	}

	/**
	 * 通过filter对数组进行过滤
	 * @param key 键
	 * @param filter 过滤器
	 * @return 过滤后的数据
	 */
	public List<T> filter(String key, ListFilter<T> filter) {
		return filter(getCache().get(key), filter);
	}

	public long getSize() {
		return getCache().size();
	}

	public long getSize(String key) {
		return getCache().size(key);
	}

	public void clear() {
		getCache().clear();
	}
}
