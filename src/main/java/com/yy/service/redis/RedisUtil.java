package com.yy.service.redis;

import com.yy.log.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public final class RedisUtil{
	
	public static final int DEFAULT_PORT 	= 6379;
	
	private static String host 				= "127.0.0.1";
	private static int port 				= DEFAULT_PORT;
	private static int TIMEOUT 				= 10000;
	
	private static boolean inited = false;
	private static JedisPool jedisPool = null;
	
	public void init(){
		init(host);
	}
	public void init(String host){
		init(host, port, null);
	}
	public void init(String host, int port){
		init(host, port, null);
	}
	public void init(String host,String auth){
		init(host, port, auth);
	}
	public void init(String host, int port, String auth){				
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxIdle(20);
		config.setTestOnBorrow(true);
		init(host, port, auth, config);
	}
	public void init(String host, int port, String auth, JedisPoolConfig config){
		try{
			Logger.log("Redis init host[" + host + "] port[" + port + "] auth[**********]");
			
			jedisPool 		= new JedisPool(config, host, port, TIMEOUT, "".equals(auth) ? null : auth);
			inited 			= true;				
		}
		catch(Exception e){
			Logger.printStackTrace(e);
		}
	}
	
	public static JedisPool getPool(){
		return jedisPool;
	}
	
	public static boolean isEnabled(){
		if(jedisPool == null || jedisPool.isClosed() ){
			return false;
		}
		else{
			return true;
		}
	}
	public static Jedis getResource(){
		try{
			if(!inited) new RedisUtil().init();
			if(jedisPool == null){
				return null;
			}
			else{
				return jedisPool.getResource();
			}
		}
		catch(Exception e){
			Logger.printStackTrace("获取 Redist 实例失败", e);
			return null;
		}
	}
	
	public static void returnResource(Jedis jedis) {
		if(jedis != null){
			jedis.close();
		}
	}
}
