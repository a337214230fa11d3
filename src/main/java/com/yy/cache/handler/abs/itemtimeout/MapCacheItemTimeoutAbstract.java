package com.yy.cache.handler.abs.itemtimeout;

import com.yy.cache.CacheConfig;
import com.yy.cache.handler.abs.MapCacheAbstract;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * [ 校验时间Map缓存 ] 根据每一项进行有效期校验<br> 
 * 缓存数据样例：<br>
 * updatetime : 要校验的时间字段<br>
 * userinfo<br>
 * {<br>
 * &nbsp;"xxxx1":{"openid":"xxxx1","nick":"user1","updatetime":"2018-01-01 00:00:00"},<br>
 * &nbsp;"xxxx2":{"openid":"xxxx2","nick":"user2","updatetime":"2018-01-02 00:00:00"},<br>
 * &nbsp;"xxxx3":{"openid":"xxxx3","nick":"user3","updatetime":"2018-01-03 00:00:00"},<br>
 * &nbsp;"xxxx4":{"openid":"xxxx4","nick":"user4","updatetime":"2018-01-04 00:00:00"},<br>
 * &nbsp;"xxxx5":{"openid":"xxxx5","nick":"user5","updatetime":"2018-01-05 00:00:00"}<br>
 * }<br>
 */
public abstract class MapCacheItemTimeoutAbstract<T> extends MapCacheAbstract<T> {
	private int timeout;
	
    public MapCacheItemTimeoutAbstract(CacheConfig config) {
		super(config);
		this.timeout = config.getExpires();
	}

	@Override
    public Map<String, T> get() {
		Map<String, T> map = super.get();
        if (map != null) {
        	long now = new Date().getTime();
        	int timeout = getTimeout();
        	List<String> removeKeys = new ArrayList<String>();
        	Iterator<String> iterator = map.keySet().iterator();
    		T item;
            while (iterator.hasNext()) {
            	String key = iterator.next();
            	item = map.get(key);
            	Date itemDate = checkTimeout(item, key, map);
                if (itemDate == null) {
                	removeKeys.add(key);
                } else {
                	long diff = now - itemDate.getTime();
                	long sec = diff / 1000;
                	if (sec > timeout) {
                		removeKeys.add(key);
                    }
                }
            }
            int l = removeKeys.size();
            for (int i=0; i<l; i++) {
				String k = removeKeys.get(i);
				remove(k);
				map.remove(k);
			}
            return map;
        } else {
        	return map;
        }
    }
	
	@Override
    public T get(String key) {
		T item = super.get(key);
        if (item != null) {
    		Map<String, T> map = new HashMap<String, T>();
    		map.put(key, item);
        	long now = new Date().getTime();
        	int timeout = getTimeout();
    		
        	Date itemDate = checkTimeout(item, key, map);
        	if (itemDate == null) {
        		remove(key);
                item = null;
            } else {
                long diff = now - itemDate.getTime();
                long sec = diff / 1000;
                if (sec > timeout) {
                	remove(key);
                	item = null;
                }
            }
		}
        return item;
    }

	/**
	 * 根据每一项进行有效期校验，有效返回时间对象，无效返回 null
	 * 返回空则认为无效
	 */
	public abstract Date checkTimeout(T item, String key, Map<String, T> map);

	public int getTimeout() {
		return timeout;
	}
}
