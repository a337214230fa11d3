package com.yy.cache;

import com.yy.util.StringUtil;

public class CacheConfig {

	public final static int DEFAULT_EXPIRES = 30 * 60;  
	      // 默认过期时间，半个小时
	public final static int DEFAULT_CHECK_TIMES = 60;   
	      // 默认检查时间，一分钟
	public final static int MIN_EXPIRES = 30;           
	      // 最小过期时间
	public final static int MIN_CHECK_TIMES = 5;        
         // 最小检查时间， 5秒
	
	public static CacheConfig normal() {
		
		CacheConfig  config = new CacheConfig();
		config.setName(StringUtil.gsid());
		config.setExpires(DEFAULT_EXPIRES);
		config.setCheckTimes(DEFAULT_CHECK_TIMES);
		config.setSaveMemory(true);
		
		return config;
	}
	
	
	
	
	public static CacheConfig buildSingleConfig(String name)  {
		return buildSingleConfig(name, true, false, false);
	}
	
	public static CacheConfig buildSingleConfig(String name, String listItemKey)  {
		return buildSingleConfig(name, true, false, false);
	}
	
	
	
	public static CacheConfig buildSingleConfig(String name, boolean saveMemory, boolean saveRedis, boolean saveDisk) {
		
		CacheConfig  config = new CacheConfig();
		config.setName(name);
		config.setExpires(DEFAULT_EXPIRES);
		config.setCheckTimes(DEFAULT_CHECK_TIMES);
		config.setSaveMemory(saveMemory);
		config.setSaveRedis(saveRedis);
		config.setSaveDisk(saveDisk);
		
		return config;
	}
	
	public static CacheConfig buildListConfig(String name)  {
		return buildListConfig(name, true, false, false, "id");
	}
	
	public static CacheConfig buildListConfig(String name, String listItemKey)  {
		return buildListConfig(name, true, false, false, listItemKey);
	}
	
	public static CacheConfig buildListConfig(String name, boolean saveMemory, boolean saveRedis, boolean saveDisk, String listItemKey) {
		
		CacheConfig  config = buildSingleConfig(name, saveMemory, saveRedis, saveDisk);
		config.setListItemKey(listItemKey);
		
		return config;
	}
	
	
	
	public static CacheConfig buildMapConfig(String name)  {
		return buildMapConfig(name, true, false, false);
	}
	
	
	public static CacheConfig buildMapConfig(String name, boolean saveMemory, boolean saveRedis, boolean saveDisk) {
		
		CacheConfig  config = buildSingleConfig(name, saveMemory, saveRedis, saveDisk);
		
		// map config 也是 single 类型的
		
		return config;
	}
	
	
	
	public static CacheConfig buildMapListConfig(String name)  {
		return buildMapListConfig(name, true, false, false, "id");
	}
	
	public static CacheConfig buildMapListConfig(String name, String listItemKey)  {
		return buildMapListConfig(name, true, false, false, listItemKey);
	}
	
	public static CacheConfig buildMapListConfig(String name, boolean saveMemory, boolean saveRedis, boolean saveDisk, String listItemKey) {
		
		CacheConfig  config = buildSingleConfig(name, saveMemory, saveRedis, saveDisk);
		config.setListItemKey(listItemKey);
		
		return config;
	}
	
	
	
	// 缓存对象名称
	// 全局唯一， 不能重复
	private String name;
	
	// expires 单位是秒	
	private int expires;
	
	// 检查缓存是否过期的时间，周期
	// 单位是秒
	private int checkTimes;
	
	
	// 是否缓存到内存
	private boolean saveMemory;
	
	// 是否缓存到 redis
	private boolean saveRedis;
	
	// 是否缓存到磁盘
	private boolean saveDisk;
	
	
	// 缓存项的数据类型
	private CacheDataType dataType = CacheDataType.SINGLE;
	
	// 如果 缓存项 是 list, 需指定 list 中 item 中的 唯一键名
	private String listItemKey;

	
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public int getCheckTimes() {
		return checkTimes;
	}

	public void setCheckTimes(int checkTimes) {
		this.checkTimes = checkTimes;
	}

	public boolean isSaveMemory() {
		return saveMemory;
	}

	public void setSaveMemory(boolean saveMemory) {
		this.saveMemory = saveMemory;
	}

	public boolean isSaveRedis() {
		return saveRedis;
	}

	public void setSaveRedis(boolean saveRedis) {
		this.saveRedis = saveRedis;
	}

	public boolean isSaveDisk() {
		return saveDisk;
	}

	public void setSaveDisk(boolean saveDisk) {
		this.saveDisk = saveDisk;
	}

	public CacheDataType getDataType() {
		return dataType;
	}

	public void setDataType(CacheDataType dataType) {
		this.dataType = dataType;
	}

	public String getListItemKey() {
		return listItemKey;
	}

	public void setListItemKey(String listItemKey) {
		this.listItemKey = listItemKey;
	}
}
