package com.yy.cache;

public enum CacheDataType {
	
	// 纯文本类型
	SINGLE,
	
	// Map
	MAP,
	
	// List
	LIST;
}
