package com.yy.service.redis;

import com.yy.log.Logger;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.webapi.dbconfig.DBConfig;

import redis.clients.jedis.JedisPoolConfig;

public class RedisManage{
	
	// 最大连接数量
	public static int MAX_ACTIVE = 100;
	// 最大空闲连接数量
	public static int MAX_IDLE = 500;
	// 获取连接最大等待时间，毫秒
	public static int MAX_WAIT = 3000;

	
	
	public void init(){
		String host 			= StringUtil.unEmpty(DBConfig.getValue("redis.host"), "127.0.0.1");
		int port 				= NumberUtil.parseInt(StringUtil.unEmpty(DBConfig.getValue("redis.port"), "6379"));
		String auth 			= WebConfig.dePassword(DBConfig.getValue("redis.auth"));
		
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxIdle(MAX_IDLE);
		config.setMaxTotal(MAX_ACTIVE);
		config.setMaxWaitMillis(MAX_WAIT);
		config.setTestOnBorrow(true);		

		new RedisUtil().init(host, port, auth, config);
		Logger.log("Redis Manage 初始化完成");
	}
}
