package com.yy.web.request.pagadata;

import com.yy.util.MapValue;
import com.yy.web.WebSite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面数据 抽像类
 * 子类在 WEB-INF/pageData/*.xml 中按路径配置，提供渲染页面模板前的数据
 * 
 */
public abstract class PageDataAbstract extends WebSite {

	public PageDataAbstract(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	/**
	 * 添加页面数据
	 * @return
	 */
	public abstract MapValue addData();

}
