package com.yy.web.request.abstracts;

import com.yy.log.Logger;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;
import com.yy.web.response.format.ResponseFormater;
import com.yy.web.webapi.dbconfig.DBConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Combo 请求 抽像类
 * 
 */
public abstract class ComboRequestAbstract extends RequestRouter  implements AbstractInterface {

	// 响应输出数据
	protected String outContent;
	protected String firstAssetsExt;
	
	public ComboRequestAbstract(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * 该类型请求的 uri
	 * @return
	 */
	@Override
	public String getUri() {
		return getRequestComboUri();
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
	 * 请求相应输出
	 */
	@Override
	public int doResponse() {
		
		// 设置响应格式
		getResponse().setContentType(ResponseFormater.getContentType(firstAssetsExt));
		
		// 缓存过期设置
		int expires = DBConfig.getValueAsInt("assets.expires");
		if(expires > 0) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.add(Calendar.DAY_OF_MONTH, expires);
			getResponse().setDateHeader("Expires", c.getTimeInMillis());
		}
		
			
		out(outContent);
		
		return 1;
	}
	
	/**
	 * 请求输出
	 * @param content
	 */
	public void out(String content) {
		HttpServletResponse res = getResponse();
		if(content == null) {
			try {
				res.sendRedirect("/page/404.html");
			} catch(IOException e) {
				Logger.printStackTrace(e);
			}
			return;
		}
		PrintWriter outs = null;
		try {
			outs = res.getWriter();
			
			outs.write(content);
			outs.flush();
			
		} catch(Exception e) {
		} finally {
			if(outs != null) {
				try {
					outs.close();
				} catch(Exception e) {}
			}
		}
	}

}
