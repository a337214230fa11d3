package com.yy.todo;

import com.yy.util.MapValue;

/**
 * 方法实现接口，将原定的INPUT对象，统一调整为MAP
 *
 */
public interface TodoMapInterface<R, P extends MapValue> {

	/**
	 * 待办方法
	 * @param param 参数
	 * @return 返回值
	 */
	R todo(P param);
}
