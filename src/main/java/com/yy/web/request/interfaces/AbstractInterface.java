package com.yy.web.request.interfaces;

/**
 * 所有拦截器必须实现的接口
 *
 */
public interface AbstractInterface {
	public String getUri();
	public String getExt();
	
	/**
	 * 此请求是否有对应的控制器
	 * @param uri
	 * @return
	 */
	public boolean isUri(String uri);
	
	/**
	 * 执行控制器
	 */
	public Object doRequest();
	
	/**
	 * 执行过滤器
	 * @return
	 */
	public boolean filter();
	
	/**
	 * 输出
	 * @return
	 */
	public int doResponse();
}
