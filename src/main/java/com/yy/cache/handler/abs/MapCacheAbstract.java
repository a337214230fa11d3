package com.yy.cache.handler.abs;

import com.yy.cache.CacheConfig;
import com.yy.cache.CacheFactory;
import com.yy.cache.ConfigErrorException;
import com.yy.cache.DuplicatedHandlerNameException;
import com.yy.cache.handler.MapCacheHandler;
import com.yy.log.Logger;

import java.util.Map;

public abstract class MapCacheAbstract<T> extends BaseCacheAbstract<T, MapCacheHandler<T>> {
	public MapCacheAbstract(CacheConfig config) {
		super(config);
	}

	@Override
	public MapCacheHandler<T> getCache() {
		if (cache == null) {
			try {
				cache = CacheFactory.newMapHandler(getConfig(), getTClass());
			} catch (ConfigErrorException | DuplicatedHandlerNameException e) {
				Logger.printStackTrace(e);
				return null;
			}
			reloadCache();
		}
		return cache;
	}

	public Map<String, T> get() {
		MapCacheHandler<T> cache = getCache();
		Map<String, T> map =  cache.get();
		if (map == null) {
			reloadCache();
			map = cache.get();
		}
		return map;
	}

	public T get(String key) {
		MapCacheHandler<T> cache = getCache();
		T item = cache.get(key);
		if (item == null) {
			this.get();
			item = cache.get(key);
		}
		return item;
	}

	/**
	 * 更新缓存
	 * @param map Map<String,T> 要写入Cache的HashMap列表
	 */
	public void set(Map<String, T> map) {
		getCache().set(map);
	}

	public void set(String key, T data) {
		getCache().set(key, data);
	}


	public void remove(String key) {
		getCache().remove(key);
	}


	public long size() {
		return getCache().size();
	}


	public void clear() {
		getCache().clear();
	}
}
