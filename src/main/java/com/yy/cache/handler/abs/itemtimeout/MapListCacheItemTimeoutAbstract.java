package com.yy.cache.handler.abs.itemtimeout;

import com.yy.cache.CacheConfig;
import com.yy.cache.handler.abs.MapListCacheAbstract;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * [ 校验时间的Map列表缓存 ] 根据每一项进行有效期校验<br> 
 * 缓存数据样例：<br>
 * updatetime : 要校验的时间字段<br>
 * userlist<br>
 * {<br>
 * &nbsp;"xxxx":<br>
 * &nbsp;[<br>
 * &nbsp;&nbsp;{"openid":"xxxx1","nick":"user1","updatetime":"2018-01-01 00:00:00"},<br>
 * &nbsp;&nbsp;{"openid":"xxxx2","nick":"user2","updatetime":"2018-01-02 00:00:00"},<br>
 * &nbsp;&nbsp;{"openid":"xxxx3","nick":"user3","updatetime":"2018-01-03 00:00:00"},<br>
 * &nbsp;&nbsp;{"openid":"xxxx4","nick":"user4","updatetime":"2018-01-04 00:00:00"},<br>
 * &nbsp;&nbsp;{"openid":"xxxx5","nick":"user5","updatetime":"2018-01-05 00:00:00"}<br>
 * &nbsp;]<br>
 * }<br>
 */
public abstract class MapListCacheItemTimeoutAbstract<T> extends MapListCacheAbstract<T> {
	private int timeout;
	
    public MapListCacheItemTimeoutAbstract(CacheConfig config) {
		super(config);
		this.timeout = config.getExpires();
	}

	@Override
    public Map<String, List<T>> get() {
		Map<String, List<T>> map = super.get();
        if (map != null) {
        	boolean hasExpires = false;
        	long now = new Date().getTime();
        	int timeout = getTimeout();
        	Iterator<String> iterator = map.keySet().iterator();
        	T item;
        	List<T> list;
            while (iterator.hasNext()) {
            	String key = iterator.next();
            	list = map.get(key);
            	if (list != null && list.size() > 0) {
                	for (int i=list.size()-1; i>=0; i--) {
		        		item = list.get(i);
		            	Date itemDate = checkTimeout(item, i, list, key, map);
		    			if (itemDate == null) {
		    				hasExpires = true;
		    				remove(key, item);
						} else {
		                	long diff = now - itemDate.getTime();
		                	long sec = diff / 1000;
		                	if (sec > timeout) {
		                		hasExpires = true;
                				remove(key, item);
		                    }
	                	}
	        		}
				}
            }
            if (hasExpires) {
        		map = super.get();
			}
            return map;
        } else {
        	return map;
        }
    }
	
	@Override
    public List<T> getList(String field) {
		List<T> list = super.getList(field);
        if (list != null) {
        	long now = new Date().getTime();
        	int timeout = getTimeout();
    		Map<String, List<T>> map = new HashMap<String, List<T>>();
    		map.put(field, list);
            for (int i=list.size()-1; i>=0; i--) {
        		T item = list.get(i);
            	Date itemDate = checkTimeout(item, i, list, field, map);
    			if (itemDate == null) {
    				remove(field, item);
        			list.remove(item);
				} else {
                	long diff = now - itemDate.getTime();
                	long sec = diff / 1000;
                	if (sec > timeout) {
        				remove(field, item);
                		list.remove(item);
    				}
				}
    		}
            return list;
        } else {
        	return null;
        }
    }
	
	@Override
    public T get(String field, Object key) {
		T item = super.get(field, key);
        if (item != null) {
        	long now = new Date().getTime();
        	int timeout = getTimeout();
        	List<T> list = Arrays.asList(item);
    		Map<String, List<T>> map = new HashMap<String, List<T>>();
    		map.put(field, list);
        	
        	Date itemDate = checkTimeout(item, 0, list, field, map);
    		if (itemDate == null) {
    			remove(field, item);
				item = null;
			} else {
	            long diff = now - itemDate.getTime();
	            long sec = diff / 1000;
	            if (sec > timeout) {
            		remove(field, item);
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
	public abstract Date checkTimeout(T item, int key, List<T> list, String field, Map<String, List<T>> map);

	public int getTimeout() {
		return timeout;
	}
}
