package com.yy.cache.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.cache.CacheConfig;
import com.yy.cache.CacheDataType;
import com.yy.cache.CacheHandler;
import com.yy.cache.ConfigErrorException;
import com.yy.log.Logger;
import com.yy.service.redis.RedisUtil;
import com.yy.util.FileUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

/**
 * Key与ArrayList<Bean>的HashMap数据类型，数据可在内存，Redis，磁盘中存储
 *
 * @param<T> 数据类型
 */
public class MapListCacheHandler<T> extends CacheHandler<T> {
	private volatile Map<String, List<T>> memoryCache;

	public MapListCacheHandler(CacheConfig config) throws ConfigErrorException {
		super(config);
		config.setDataType(CacheDataType.MAP);
		if (StringUtil.isEmpty(config.getListItemKey())) {
			config.setListItemKey("id"); // list里面item的key，默认为id
		}
	}

	/**
	 * 返回缓存数据
	 * @return 有数据返回Map数据，无数据时返回null
	 */
	public Map<String, List<T>> get() { //非线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();
		Map<String, List<T>> result = null;

		if (config.isSaveMemory()) {
			result = memoryCache;
		}

		if (result == null) {
			if (config.isSaveRedis()) {
				Jedis jedis = RedisUtil.getResource();
				try {
					if (jedis != null) {
						Map<String, String> map = jedis.hgetAll(dataKey);
						if (map != null && !map.isEmpty()) {
							result = new HashMap<String, List<T>>();
							for (String key : map.keySet()) {
								result.put(key, parseStringAsList(map.get(key)));
							}
						}
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				} finally {
					RedisUtil.returnResource(jedis);
				}
			}
		}

		if (result == null) {
			if (config.isSaveDisk()) {
				JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
				if (map != null) {
					result = new HashMap<String, List<T>>();
					for (String key : map.keySet()) {
						result.put(key, parseStringAsList(toString(map.get(key))));
					}
				}
			}
		}

		still();
		return result;
	}

	/**
	 * 根据key获取缓存数据
	 * @param key
	 * @return 有数据返回ArrayList数据，无数据时返回null
	 */
	public List<T> get(String key) { //非线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();
		List<T> result = null;

		if (config.isSaveMemory()) {
			if (memoryCache != null) {
				result = memoryCache.get(key);
			}
		}

		if (result == null) {
			if (config.isSaveRedis()) {
				Jedis jedis = RedisUtil.getResource();
				try {
					if (jedis != null) {
						result = parseStringAsList(jedis.hget(dataKey, key));
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				} finally {
					RedisUtil.returnResource(jedis);
				}
			}
		}

		if (result == null) {
			if (config.isSaveDisk()) {
				JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
				if (map != null) {
					result = parseStringAsList(toString(map.get(key)));
				}
			}
		}

		still();
		return result;
	}

	/**
	 * 根据key和itemValue获取缓存数据
	 * @param key
	 * @param itemValue
	 * @return 有数据返回T，无数据时返回null
	 */
	public synchronized T get(String key, Object itemValue) { // 线程安全，用反向查找
		CacheConfig config = getConfig();
		String listItemKey = config.getListItemKey();
		T result = null;

		List<T> list = this.get(key);
		int l = 0;
		if (list != null && (l = list.size()) > 0) {
			for (int i = l - 1; i >= 0; i--) { //反向查找
				T item = list.get(i);
				if (item != null) {
					MapValue map = MapValue.as(item);
					if (map != null && isItem(itemValue, map, listItemKey)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 写入缓存数据
	 * @param map 要写入的Map
	 */
	public synchronized void set(Map<String, List<T>> map) { // 线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		if (config.isSaveMemory()) {
			memoryCache = map;
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					String dataStr;
					Map<String, String> dataMap = new HashMap<String, String>();
					for (Map.Entry<String, List<T>> item : map.entrySet()) {
						dataStr = toString(item.getValue());
						if (dataStr != null) {
							dataMap.put(item.getKey(), dataStr);
						}
					}

					jedis.del(dataKey);
					if (!dataMap.isEmpty()) {
						jedis.hset(dataKey, dataMap);
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			FileUtil.save(getDiskDataFile(), toString(map));
		}

		still();
	}

	/**
	 * 根据key写入缓存数据
	 * @param key
	 * @param data 要写入的ArrayList
	 */
	public synchronized void set(String key, List<T> data) { // 线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		if (config.isSaveMemory()) {
			if (memoryCache == null) {
				Map<String, List<T>> map = this.get();
				memoryCache = map != null ? map : new HashMap<String, List<T>>();
			}
			memoryCache.put(key, data);
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					jedis.hset(dataKey, key, toString(data));
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			Map<String, List<T>> map = this.get();
			if (map == null) {
				map = new HashMap<String, List<T>>();
			}
			map.put(key, data);
			FileUtil.save(getDiskDataFile(), toString(map));
		}

		still();
	}

	/**
	 * 根据key和item更新缓存数据
	 * @param key
	 * @param item item中需要有listItemKey作为主键ID
	 */
	public synchronized void set(String key, T item) { // 线程安全
		CacheConfig config = getConfig();
		String listItemKey = config.getListItemKey();
		Object itemValue = MapValue.as(item).get(listItemKey);

		List<T> list = this.get(key);
		int index = -1;
		if (list != null && list.size() > 0) {
			int l = list.size();
			T theItem;
			for (int i = 0; i < l; i++) {
				theItem = list.get(i);
				MapValue map = MapValue.as(theItem);
				if (map != null && isItem(itemValue, map, listItemKey)) {
					index = i;
					break;
				}
			}
		}

		if (index != -1) {
			list.set(index, item);
			this.set(key, list);
		} else {
			this.add(key, item);
		}
	}

	/**
	 * 根据key写入缓存数据
	 * @param key
	 * @param item
	 */
	public synchronized void add(String key, T item) { // 线程安全
		List<T> list = this.get(key);
		if (list == null) {
			list = new ArrayList<T>();
		}
		list.add(item);
		this.set(key, list);
	}

	/**
	 * 删除指定的Key
	 * @param key
	 */
	public synchronized void remove(String key) { // 线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		if (config.isSaveMemory()) {
			if (memoryCache == null) {
				Map<String, List<T>> map = this.get();
				memoryCache = map != null ? map : new HashMap<String, List<T>>();
			}
			memoryCache.remove(key);
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					jedis.hdel(dataKey, key);
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			Map<String, List<T>> map = this.get();
			if (map != null) {
				map.remove(key);
				FileUtil.save(getDiskDataFile(), toString(map));
			}
		}

		still();
	}

	/**
	 * 根据key删除指定的item
	 * @param key
	 * @param item item中需要有listItemKey作为主键ID
	 */
	public synchronized void remove(String key, T item) { // 线程安全
		CacheConfig config = getConfig();
		String listItemKey = config.getListItemKey();
		Object itemValue = MapValue.as(item).get(listItemKey);	//item需要有一个ID

		List<T> list = this.get(key);
		T removeItem = null;
		if (list != null && list.size() > 0) {
			T theItem;
			MapValue map;
			for (Iterator<T> it = list.iterator(); it.hasNext();) {
				theItem = it.next();
				map = MapValue.as(theItem);
				if (map != null) {
					if (isItem(itemValue, map, listItemKey)) {
						removeItem = theItem;
						break;
					}
				}
			}
		}

		if (removeItem != null) {
			if (list.remove(removeItem)) {
				this.set(key, list);
			}
		}
	}

	/**
	 * 获取缓存中所有key的数量
	 * @return 有数据返回数量，无数据时返回0
	 */
	public long size() { //非线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		if (config.isSaveMemory()) {
			if (memoryCache != null) {
				return memoryCache.size();
			}
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					Long size = jedis.hlen(dataKey);
					if (size != null) {
						return size;
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
			if (map != null) {
				return map.size();
			}
		}

		still();
		return 0;
	}

	/**
	 * 获取缓存中指定key的列表里item的数量
	 * @return 有数据返回数量，无数据时返回0
	 */
	public long size(String key) { //非线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		List<T> result;
		if (config.isSaveMemory()) {
			if (memoryCache != null) {
				result = memoryCache.get(key);
				if (result != null) {
					return result.size();
				}
			}
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					result = parseStringAsList(jedis.hget(dataKey, key));
					if (result != null) {
						return result.size();
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
			if (map != null) {
				result = parseStringAsList(toString(map.get(key)));
				if (result != null) {
					return result.size();
				}
			}
		}

		still();
		return 0;
	}

	@Override
	public void clear() {
		super.clear();
		this.memoryCache = null;
	}
}
