package com.yy.todo;

/**
 * 方法实现接口
 *
 */
public interface TodoInterface<R, P> {

	/**
	 * 待办方法
	 * @param param 参数
	 * @return 返回值
	 */
	R todo(P param);
}
