package com.yy.web.request.abstracts;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 扩展的请求 抽像类
 * 
 */
public abstract class ExpandRequestAbstract extends RequestRouter implements AbstractInterface {

	// 响应输出数据
	protected byte[] outContent;
	
	public ExpandRequestAbstract(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * 该类型请求的 uri
	 * @return
	 */
	@Override
	public String getUri() {
		return getRequestExpandUri();
	}

	/**
	 * 该类型请求的 扩展名
	 * @return
	 */
	@Override
	public String getExt() {
		return getRequestExt();
	}

	/**
	 * 检测uri是否匹配
	 * @return
	 */
	@Override
	public boolean isUri(String uri) {
		return getUri().equals(uri);
	}

	/**
	 * 请求处理
	 */
	@Override
	public abstract StatuscodeTypeMap<byte[]> doRequest();
	
	/**
	 * 请求相应输出
	 */
	@Override
	public int doResponse() {
		
		// 设置响应格式
		getResponse().setContentType(getContentType());
		
		out(outContent);
		
		return 1;
	}
	
	/**
	 * 请求输出
	 * @param bytes
	 */
	public void out(byte[] bytes) {
		OutputStream outs = null;
		try {
			outs = getResponse().getOutputStream();
			
			outs.write(bytes);
			outs.flush();
			
		} catch(Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if(outs != null) {
				try {
					outs.close();
				} catch(Exception e) {}
			}
		}
	}

}
