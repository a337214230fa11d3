/*
 * Mutable name-and-timestamp pair with no checks; fields stay null and 0 until their setters run.
 */
package com.yy.cache;

// 缓存句柄的 meta 信息，datetime 为最后一次使用的时间（毫秒）
// 
public class CacheMetaStruct {
	
	private String name;
	private long datetime;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getDatetime() {
		return datetime;
	}
	
	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
