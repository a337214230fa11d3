package com.yy.cache;

import com.alibaba.fastjson.JSON;
import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.service.redis.RedisUtil;
import com.yy.util.FileUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import redis.clients.jedis.Jedis;

public abstract class CacheHandler<T> {
	
	private final static String TEMP_PATH = "__CACHE__";
	private final static String META_END_KEY = "__META__";
	private final static String DATA_END_KEY = "__DATA__";
	
	
	
	private CacheConfig config;
	private Timer timer;
	
	// 缓存meta信息
	private CacheMetaStruct metaMemoryCache;
	
	
	public CacheHandler(CacheConfig config) throws ConfigErrorException {
		
		this.config = config;
		this.init();
	}
	
	public CacheConfig getConfig() {
		return config;
	}

	public void setConfig(CacheConfig config) {
		this.config = config;
	}



	// 初始化
	// 
	protected void init() throws ConfigErrorException {
		
		CacheConfig config = getConfig();
		if (config == null) {
			throw new ConfigErrorException("配置不能为空");
		}
		
		String name = config.getName();
		int expires = config.getExpires();
		int checkTimes = config.getCheckTimes();
		boolean saveMemory = config.isSaveMemory();
		boolean saveRedis = config.isSaveRedis();
		boolean saveDisk = config.isSaveDisk();
		
		if (StringUtil.isEmpty(name)) {
			throw new ConfigErrorException("名称不能为空");
		}
		
		if ( (!saveMemory) && (!saveRedis) && (!saveDisk) ) {
			throw new ConfigErrorException("未配置要保存的位置");
		}
		
		if (expires < CacheConfig.MIN_EXPIRES) {
			config.setExpires(CacheConfig.MIN_EXPIRES);
		}
		
		if (checkTimes < CacheConfig.MIN_CHECK_TIMES) {
			config.setCheckTimes(CacheConfig.MIN_CHECK_TIMES);
		}
	}
	
	protected String getMetaKey() {
		
		CacheConfig config = getConfig();
		String name = config.getName();
		
		return name + META_END_KEY;
	}
	
	protected String getDataKey() {
		
		CacheConfig config = getConfig();
		String name = config.getName();
		
		return name + DATA_END_KEY;
	}
	
	

	// 标识句柄还存在
	// 
	public synchronized void still() {
		
		CacheConfig config = getConfig();
		
		CacheMetaStruct meta = new CacheMetaStruct();
		meta.setName(config.getName());
		meta.setDatetime(new Date().getTime());
		
		String metaKey = getMetaKey();
		String strData = toString(meta);
		
		if (config.isSaveMemory()) {
			
			// 写到内存
			//
			metaMemoryCache = meta;
		}
		
		if (config.isSaveRedis()) {
			
			// 写到 redis
			//
			Jedis jedis = RedisUtil.getResource();
			try {
				
				if (jedis != null) {
					
					jedis.set(metaKey, strData);
				}
				
			} catch(Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}
		
		if (config.isSaveDisk()) {
			
			// 写到硬盘
			//
			FileUtil.save(getDiskMetaFile(), strData);
		}
	}



	// 删除该缓存
	// 
	public void clear() {
		
		CacheConfig config = getConfig();
		
		if (config.isSaveMemory()) {
			
			// 清空内存
			//
			metaMemoryCache = null;
		}
		
		if (config.isSaveRedis()) {
			
			// 清空 redis
			//
			String metaKey = getMetaKey();
			String dataKey = getDataKey();
			
			Jedis jedis = RedisUtil.getResource();
			try {
				
				if (jedis != null) {
					
					jedis.del(metaKey);
					jedis.del(dataKey);
					
					Logger.log("删除 Redis metaKey[" + metaKey + "], dataKey[" + dataKey + "]");
				}
				
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
		}
		
		if (config.isSaveDisk()) {
			
			// 清空磁盘
			//
			FileUtil.delete(getDiskMetaFile());
			FileUtil.delete(getDiskDataFile());
		}
	}
	
	// 磁盘存储路径
	// 用 cache name 
	// 
	protected File getHandlerPath() {
		
		return new File(JavaConfig.getTempPath() + TEMP_PATH + "/" + config.getName() + "/");
	}
	
	// 磁盘 meta 存储路径
	// 
	protected File getDiskMetaFile() {
		
		File path = getHandlerPath();
		
		return new File(path, getMetaKey());
	}
	
	// 磁盘 存储路径
	// 
	protected File getDiskDataFile() {
		
		File path = getHandlerPath();
		
		return new File(path, getDataKey());
	}
	
	
	
	public void start() {
		
		this.cancel();
		
		CacheConfig config = getConfig();
		
		int interval = config.getCheckTimes();
		long period = interval * 1000;
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				try {
					
					checkExpires();
					
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}, period, period);
	}
	
	public void cancel() {
		
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}
	}



	// 检测过期
	// 过期的清空
	private synchronized void checkExpires() {
		
		CacheConfig config = getConfig();
		String name = config.getName();
		
		CacheMetaStruct meta;
		boolean expired = false;
		long now = new Date().getTime();
		long timeout;
		
		long expires = getConfig().getExpires();
		
		// 过期时间配置毫秒
		timeout = expires * 1000;
		
		if (config.isSaveMemory()) {
		
			if (metaMemoryCache != null) {
				
				meta = metaMemoryCache;
				
				if ((now - meta.getDatetime()) > timeout) {
					
					// 过期
					expired = true;
				}
			}
			
		} else if (config.isSaveRedis()) {
			
			Jedis jedis = RedisUtil.getResource();
			try {
				
				if (jedis != null) {
					
					String metaStr = jedis.get(getMetaKey());
					if (!StringUtil.isEmpty(metaStr)) {
						
						meta = JSON.parseObject(metaStr, CacheMetaStruct.class);
						if (meta != null) {
							
							if ((now - meta.getDatetime()) > timeout) {
								
								// 过期
								expired = true;
							}
						}
					}
				}
				
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				RedisUtil.returnResource(jedis);
			}
			
		} else if (config.isSaveDisk()) {
			
			meta = JSON.parseObject(FileUtil.read(getDiskMetaFile()), CacheMetaStruct.class);
			if (meta != null) {
				
				if ((now - meta.getDatetime()) > timeout) {
					
					// 过期
					expired = true;
				}
			}
		}
		
		if (expired) {
			
			// 过期清空
			// 
			Logger.log("Cache[" + name + "]  异常或已过期，将删除");
			clear();
		}
	}
	
	
	
	
	// 将数据转换为字符串
	// 
	protected String toString(Object data) {
		
		if (data != null) {
			
			try {
				
				return (data instanceof String) ? (String)data : JSON.toJSONString(data);
			
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		
		return null;
	}
	
	
	// 将 Json 字符串解析为对象
	// 
	protected T parseString(String data) {
		
		if (!StringUtil.isEmpty(data)) {
			
			try {
				
				return JSON.parseObject(data, getTClass());
			
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		
		return null;
	}
	
	// 将 Json 字符串解析为数组
	// 
	protected List<T> parseStringAsList(String data) {
		
		if (!StringUtil.isEmpty(data)) {
			
			try {
				
				return JSON.parseArray(data, getTClass());
			
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		
		return null;
	}
	


	// 获取数据类型
	// 
	protected Class<T> getTClass() {
		
		Type genType = this.getClass().getGenericSuperclass();
		
		if (! (genType instanceof ParameterizedType) ) {
			
			return (Class<T>) Object.class;
		}
		
		int index = 0;
		
		Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
		if ( ! (params[index] instanceof Class) ) {
			
			return (Class<T>) Object.class;
		}
		
		return (Class<T>) params[index];
	}
	
	
	
	// item比较
	// 
	protected boolean isItem(Object itemValue, MapValue item, String listItemKey) {
		
		Object data = item.get(listItemKey);
		
		if ( (data == null) || (itemValue == null) ) {
			
			// 如果任何一个值为null
			// 仅当两者都为null时才当他们为相等
			//
			return (data == null) && (itemValue == null);
		}
		
		if (itemValue instanceof String) {
			
			return itemValue.equals(data);
			
		} else if (itemValue instanceof Integer) {
			
			if (NumberUtil.parseInt(itemValue) == NumberUtil.parseInt(data)) {
				
				return true;
			}
			
			return false;
			
		} else if (itemValue instanceof Long) {
			
			if (NumberUtil.parseLong(itemValue) == NumberUtil.parseLong(data)) {
				
				return true;
			}
			
			return false;
			
		} else if (itemValue instanceof Float) {
			
			if (NumberUtil.parseFloat(itemValue) == NumberUtil.parseFloat(data)) {
				
				return true;
			}
			
			return false;
			
		} else if (itemValue instanceof Double) {
			
			if (NumberUtil.parseDouble(itemValue) == NumberUtil.parseDouble(data)) {
				
				return true;
			}
			
			return false;
			
		} else {
			
			if (itemValue == data) {
				
				return true;
			}
		}
		
		return false;
	}
}
