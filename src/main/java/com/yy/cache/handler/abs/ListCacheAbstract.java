package com.yy.cache.handler.abs;

import com.yy.cache.CacheConfig;
import com.yy.cache.CacheFactory;
import com.yy.cache.ConfigErrorException;
import com.yy.cache.DuplicatedHandlerNameException;
import com.yy.cache.handler.ListCacheHandler;
import com.yy.log.Logger;
import com.yy.util.list.ListFilter;

import java.util.List;

public abstract class ListCacheAbstract<T> extends BaseCacheAbstract<T, ListCacheHandler<T>> {
	public ListCacheAbstract(CacheConfig config) {
		super(config);
	}

	@Override
	public ListCacheHandler<T> getCache() {
		if (cache == null) {
			try {
				cache = CacheFactory.newListHandler(getConfig(), getTClass());
			} catch (ConfigErrorException | DuplicatedHandlerNameException e) {
				Logger.printStackTrace(e);
				return null;
			}

			reloadCache();
		}
		return cache;
	}

	/**
	 * 重新加载缓存
	 */
	@Override
	public abstract void reloadCache(); // 重新加载缓存

	public List<T> get() {
		ListCacheHandler<T> cache = getCache();
		List<T> list = cache.get();
		if (list == null) {
			reloadCache();
			list = cache.get();
		}
		return list;
	}

	/**
	 * 根据id获取数据
	 * @param id
	 * @return 有数据返回T，无数据时返回null
	 */
	public T get(Object id) {
		ListCacheHandler<T> cache = getCache();
		T item = cache.get(id);
		if (item == null) {
			this.get();
			item = cache.get(id);
		}
		return item;
	}

	public T getFirst() {
		ListCacheHandler<T> cache = getCache();
		return cache.getFirst();
	}

	/**
	 * 获取名称（需要覆盖）
	 * @param id
	 * @return
	 */
	public abstract String getName(Object id);

	/**
	 * 更新缓存
	 * @param list List<T> 要写入Cache的ArrayList列表
	 */
	public void set(List<T> list) {
		getCache().set(list);
	}

	public void set(T item) {
		getCache().set(item);
	}

	/**
	 * 自行确保参数item的类型
	 * @param item
	 */
	public void remove(T item) {
		getCache().remove(item);
	}

	/**
	 * 通过filter对数组进行过滤
	 * 自行确保参数item的类型
	 * @param filter 过滤器
	 * @return 过滤后的数据
	 */
	public List<T> filter(ListFilter<T> filter) {
		return getCache().filter(filter);
	}

	public long size() {
		return getCache().size();
	}

	public void clear() {
		getCache().clear();
	}
}
