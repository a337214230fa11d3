package com.yy.cache.handler;

import com.yy.cache.CacheConfig;
import com.yy.cache.CacheDataType;
import com.yy.cache.CacheHandler;
import com.yy.cache.ConfigErrorException;
import com.yy.log.Logger;
import com.yy.service.redis.RedisUtil;
import com.yy.util.FileUtil;

import redis.clients.jedis.Jedis;

/**
 * 单一对象的数据类型，数据可在内存，Redis，磁盘中存储
 *
 * @param<T> 数据类型
 */
public class SingleCacheHandler<T> extends CacheHandler<T> {
	private volatile T memoryCache;

	public SingleCacheHandler(CacheConfig config) throws ConfigErrorException {
		super(config);
		config.setDataType(CacheDataType.SINGLE);
	}

	public T get() { //非线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();
		T result = null;

		if (config.isSaveMemory()) {
			result = memoryCache;
		}

		if (result == null) {
			if (config.isSaveRedis()) {
				Jedis jedis = RedisUtil.getResource();
				try {
					if (jedis != null) {
						result = this.parseString(jedis.get(dataKey));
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
				result = this.parseString(FileUtil.read(getDiskDataFile()));
			}
		}

		still();
		return result;
	}

	public synchronized void set(T data) { // 线程安全
		CacheConfig config = getConfig();
		String dataKey = getDataKey();

		if (config.isSaveMemory()) {
			memoryCache = data;
		}

		if (config.isSaveRedis()) {
			Jedis jedis = RedisUtil.getResource();
			try {
				if (jedis != null) {
					jedis.set(dataKey, this.toString(data));
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}

		if (config.isSaveDisk()) {
			FileUtil.save(getDiskDataFile(), this.toString(data));
		}

		still();
	}

	@Override
	public void clear() {
		super.clear();
		this.memoryCache = null;
	}
}
