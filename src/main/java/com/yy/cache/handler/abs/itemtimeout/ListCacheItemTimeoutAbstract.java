package com.yy.cache.handler.abs.itemtimeout;

import com.yy.cache.CacheConfig;
import com.yy.cache.handler.abs.ListCacheAbstract;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** 
 * [ 校验时间列表缓存 ] 根据每一项进行有效期校验<br> 
 * 缓存数据样例：<br>
 * updatetime : 要校验的时间字段<br>
 * userlist<br>
 * [<br>
 * &nbsp;{"openid":"xxxx1","nick":"user1","updatetime":"2018-01-01 00:00:00"},<br>
 * &nbsp;{"openid":"xxxx2","nick":"user2","updatetime":"2018-01-02 00:00:00"},<br>
 * &nbsp;{"openid":"xxxx3","nick":"user3","updatetime":"2018-01-03 00:00:00"},<br>
 * &nbsp;{"openid":"xxxx4","nick":"user4","updatetime":"2018-01-04 00:00:00"},<br>
 * &nbsp;{"openid":"xxxx5","nick":"user5","updatetime":"2018-01-05 00:00:00"}<br>
 * ]<br>
 */
public abstract class ListCacheItemTimeoutAbstract<T> extends ListCacheAbstract<T> {
	private int timeout;
	
    public ListCacheItemTimeoutAbstract(CacheConfig config) {
		super(config);
		this.timeout = config.getExpires();
	}

	@Override
    public List<T> get() {
		List<T> list = super.get();
        if (list != null && list.size() > 0) {
        	long now = new Date().getTime();
        	int timeout = getTimeout();
        	for (int i=list.size()-1; i>=0; i--) {
        		T item = list.get(i);
            	Date itemDate = checkTimeout(item, i, list);
    			if (itemDate == null) {
    				remove(item);
					list.remove(item);
				} else {
                	long diff = now - itemDate.getTime();
                	long sec = diff / 1000;
                	if (sec > timeout) {
        				remove(item);
						list.remove(item);
    				}
				}
			}
            return list;
		} else {
			return list;
		}
    }
	
	@Override
    public T get(Object id) {
		T item = super.get(id);
        if (item != null) {
        	long now = new Date().getTime();
        	int timeout = getTimeout();
			Date itemDate = checkTimeout(item, 0, Arrays.asList(item));
			if (itemDate == null) {
				remove(item);
				item = null;
			} else {
            	long diff = now - itemDate.getTime();
            	long sec = diff / 1000;
            	if (sec > timeout) {
    				remove(item);
    				item = null;
				}
			}
            return item;
		} else {
			return null;
		}
    }
	
	/**
	 * 根据每一项进行有效期校验，有效返回时间对象，无效返回 null
	 * 返回空则认为无效
	 */
	public abstract Date checkTimeout(T item, int key, List<T> list);

	public int getTimeout() {
		return timeout;
	}
}
