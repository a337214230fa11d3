package com.yy.cache;

import com.yy.cache.handler.ListCacheHandler;
import com.yy.cache.handler.MapCacheHandler;
import com.yy.cache.handler.MapListCacheHandler;
import com.yy.cache.handler.SingleCacheHandler;
import com.yy.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheFactory {
	
	
	
	private static Map<String, SingleCacheHandler<?>> singleHandlers = new HashMap<String, SingleCacheHandler<?>>();
	private static Map<String, MapCacheHandler<?>> mapHandlers = new HashMap<String, MapCacheHandler<?>>();
	private static Map<String, MapListCacheHandler<?>> mapListHandlers = new HashMap<String, MapListCacheHandler<?>>();
	private static Map<String, ListCacheHandler<?>> listHandlers = new HashMap<String, ListCacheHandler<?>>();
	
	
	
	// 获取所有缓存 single name 列表
	// 
	public static List<String> singleNames() {
		
		List<String> names = new ArrayList<String>();
		
		Iterator<String> keys = singleHandlers.keySet().iterator();
		String key;
		
		while (keys.hasNext()) {
			
			key = keys.next();
			names.add(key);
		}
		
		return names;
	}

	// 获取所有缓存 map name 列表
	// 
	public static List<String> mapNames() {
		
		List<String> names = new ArrayList<String>();
		
		Iterator<String> keys = mapHandlers.keySet().iterator();
		String key;
		
		while (keys.hasNext()) {
			
			key = keys.next();
			names.add(key);
		}
		
		return names;
	}
	
	// 获取所有缓存 list name 列表
	// 
	public static List<String> listNames() {
		
		List<String> names = new ArrayList<String>();
		
		Iterator<String> keys = listHandlers.keySet().iterator();
		String key;
		
		while (keys.hasNext()) {
			
			key = keys.next();
			names.add(key);
		}
		
		return names;
	}
	
	
	
	public static <T> SingleCacheHandler<T> newSingleHandler(Class<T> cls) {
		
		try {
			
			return newSingleHandler(CacheConfig.normal(), cls);
			
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}
	
	
	
	public static <T> SingleCacheHandler<T> newSingleHandler(String name, Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		final CacheConfig config = new CacheConfig();
		config.setName(name);
		config.setExpires(CacheConfig.DEFAULT_EXPIRES);
		config.setCheckTimes(CacheConfig.DEFAULT_CHECK_TIMES);
		config.setSaveMemory(true);
		
		return newSingleHandler(config, cls);
	}
	
	public static <T> SingleCacheHandler<T> newSingleHandler(CacheConfig config, final Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		SingleCacheHandler<T> handler = new SingleCacheHandler<T>(config) {
			
			@Override
			protected Class<T> getTClass() {
				return cls;
			}
		};
		String name = config.getName();
		
		// 名称不能重复
		//
		if (singleHandlers.containsKey(name)) {
			
			throw new DuplicatedHandlerNameException();
		}
		
		singleHandlers.put(name, handler);
		handler.start();
		
		Logger.log("成功实例化一个 Single 缓存句柄 name[" + name + "]");
		
		return handler;
	}



	public static <T> MapCacheHandler<T> newMapHandler(Class<T> cls) {
		
		try {
			
			return newMapHandler(CacheConfig.normal(), cls);
			
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}
	
	public static <T> MapCacheHandler<T> newMapHandler(String name, Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		CacheConfig config = new CacheConfig();
		config.setName(name);
		config.setExpires(CacheConfig.DEFAULT_EXPIRES);
		config.setCheckTimes(CacheConfig.DEFAULT_CHECK_TIMES);
		config.setSaveMemory(true);
		
		return newMapHandler(config, cls);
	}
	
	public static <T> MapCacheHandler<T> newMapHandler(CacheConfig config, final Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		MapCacheHandler<T> handler = new MapCacheHandler<T>(config) {
			
			@Override
			protected Class<T> getTClass() {
				return cls;
			}
		};
		String name = config.getName();
		
		// 名称不能重复
		//
		if (mapHandlers.containsKey(name)) {
			
			throw new DuplicatedHandlerNameException();
		}
		
		mapHandlers.put(name, handler);
		handler.start();
		
		Logger.log("成功实例化一个 Map 缓存句柄 name[" + name + "]");
		
		return handler;
	}
	
	
	
	
	public static <T> MapListCacheHandler<T> newMapListHandler(Class<T> cls) {
		
		try {
			
			return newMapListHandler(CacheConfig.normal(), cls);
			
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}
	
	public static <T> MapListCacheHandler<T> newMapListHandler(String name, Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		CacheConfig config = new CacheConfig();
		config.setName(name);
		config.setExpires(CacheConfig.DEFAULT_EXPIRES);
		config.setCheckTimes(CacheConfig.DEFAULT_CHECK_TIMES);
		config.setSaveMemory(true);
		
		return newMapListHandler(config, cls);
	}
	
	public static <T> MapListCacheHandler<T> newMapListHandler(CacheConfig config, final Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		MapListCacheHandler<T> handler = new MapListCacheHandler<T>(config) {
			
			@Override
			protected Class<T> getTClass() {
				return cls;
			}
		};
		String name = config.getName();
		
		// 名称不能重复
		//
		if (mapListHandlers.containsKey(name)) {
			
			throw new DuplicatedHandlerNameException();
		}
		
		mapListHandlers.put(name, handler);
		handler.start();
		
		Logger.log("成功实例化一个 Map 缓存句柄 name[" + name + "]");
		
		return handler;
	}
	
	
	
	
	public static <T> ListCacheHandler<T> newListHandler(Class<T> cls) {
		
		try {
			
			return newListHandler(CacheConfig.normal(), cls);
			
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		
		return null;
	}
	
	public static <T> ListCacheHandler<T> newListHandler(String name, Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		CacheConfig config = new CacheConfig();
		config.setName(name);
		config.setExpires(CacheConfig.DEFAULT_EXPIRES);
		config.setCheckTimes(CacheConfig.DEFAULT_CHECK_TIMES);
		config.setSaveMemory(true);
		
		return newListHandler(config, cls);
	}
	
	public static <T> ListCacheHandler<T> newListHandler(CacheConfig config, final Class<T> cls) throws ConfigErrorException, DuplicatedHandlerNameException {
		
		final ListCacheHandler<T> handler = new ListCacheHandler<T>(config) {
			
			@Override
			protected Class<T> getTClass() {
				return cls;
			}
		};
		String name = config.getName();
		
		// 名称不能重复
		//
		if (listHandlers.containsKey(name)) {
			
			throw new DuplicatedHandlerNameException();
		}
		
		listHandlers.put(name, handler);
		handler.start();
		
		Logger.log("成功实例化一个 List 缓存句柄 name[" + name + "]");
		
		return handler;
	}
	
	
	
	
	
	
	
	// 通过句柄名称取句柄
	// 
	public static <T> SingleCacheHandler<T> getSingleHandler(String name) {
		
		return (SingleCacheHandler<T>)singleHandlers.get(name);
	}
	
	public static <T> MapCacheHandler<T> getMapHandler(String name) {
		
		return (MapCacheHandler<T>)mapHandlers.get(name);
	}
	
	public static <T> MapListCacheHandler<List<T>> getMapListHandler(String name) {
		
		return (MapListCacheHandler<List<T>>)mapListHandlers.get(name);
	}
	
	public static <T> ListCacheHandler<T> getListHandler(String name) {
		
		return (ListCacheHandler<T>)listHandlers.get(name);
	}
	
	
	
	// 删除指定 single handler
	// 
	public static void removeSingleHandler(String name) {
		
		CacheHandler<?> handler = singleHandlers.remove(name);
		if (handler != null) {
			
			handler.cancel();
			handler.clear();
			
			Logger.log("成功删除缓存 Single 句柄 name[" + name + "]");
		}
	}
	
	// 删除指定 map handler
	// 
	public static void removeMapHandler(String name) {
		
		MapCacheHandler<?> handler = mapHandlers.remove(name);
		if (handler != null) {
			
			handler.cancel();
			handler.clear();
			
			Logger.log("成功删除缓存 Map 句柄 name[" + name + "]");
		}
	}
	
	// 删除指定 list handler
	// 
	public static void removeListHandler(String name) {
		
		ListCacheHandler<?> handler = listHandlers.remove(name);
		if (handler != null) {
			
			handler.cancel();
			handler.clear();
			
			Logger.log("成功删除缓存 List 句柄 name[" + name + "]");
		}
	}
	
	
	
	
}
