package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.MapUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.request.abstracts.PageRequestAbstract;
import com.yy.web.request.pagadata.PageDataAbstract;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * 页面请求处理
 */

public class PageRequestHandler extends PageRequestAbstract {

	public PageRequestHandler(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public boolean filter() { //过滤器
		return true;
	}

	@Override
	public StatuscodeTypeMap<String> doRequest() {
		StatuscodeTypeMap<String> sm = new StatuscodeTypeMap<String>();
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();
		String uri = getUri(), ext = getExt();
		if (StringUtil.isEmpty(ext)) { //ext 空时是请求相当于 xxx/  或者 xxx
			String url = request.getRequestURL().toString(), queryString = request.getQueryString();
			if (!url.substring(url.length() - 1).equals("/")) {
				url += "/";
			}
			url += "index.html";
			if (!StringUtil.isEmpty(queryString)) {
				url += "?" + queryString;
			}
			
			try {
				response.sendRedirect(url); //重定向到 index.html
			} catch (IOException e) { }
			sm.setCode(1006003);
			sm.setDescription("302 页面重定向");
			return sm;
		}
		
		MapValue pageData = new MapValue();
		pageData.put("hasUrlPermission", hasUrlPermission(uri)); //公共检查url
		pageData = MapUtil.merge(pageData, addPageData());
		
		if (ext.equals("html")) {
			outContent = renderUriTemplate(uri, pageData); //渲染html模板
		} else {
			PageFileReader reader = new PageFileReader(getFactoryKey());
			File file = reader.getTheRootFile(uri);
			outContent = reader.readAsString(file);
		}
		if (outContent == null) {
			return sm; //页面不存在，输出时重定向到 404 页面
		}
		
		if (!WebConfig.isRouteDisabled()) {
			outContent = addTokenParam(outContent, getAndUpdateToken()); //每次都给内容添加token参数
		}
		
		sm.setCode(1);
		sm.setResult(outContent);
		return sm;
	}

	/**
	 * 添加页面内容前准备的数据
	 */
	protected MapValue addPageData() {
		MapValue pageData = new MapValue();
		String[] uris = getUri().split("/");
		String uriStr = "";
		pageData = mergePageData("/", pageData); //merge根目录
		for (int i = 0, l = uris.length; i < l; i++) {
			if (!uriStr.isEmpty()) {
				uriStr += "/";
			}
			uriStr += uris[i];
			pageData = mergePageData(uriStr, pageData);
		}
		return pageData;
	}

	/**
	 * 合并路由类提供的页面数据
	 */
	protected MapValue mergePageData(String uri, MapValue pageData) {
		Class<?> theClass = getRouter(uri);
		
		if (!WebConfig.isRouteDisabled()) {
			theClass = forClass(theClass);
		}
		
		if (theClass != null) {
			try {
				PageDataAbstract instancedClass = (PageDataAbstract)newClass(theClass);
				copyTo(instancedClass);
				pageData = MapUtil.merge(pageData, instancedClass.addData());
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		return pageData;
	}
	
	/****************子类重写区域*************/
	public boolean hasUrlPermission(String uri) {
		//默认允许访问，子类可重写
		return true;
	}
	
	public boolean hasAppIndexPagePermission() {
		//默认允许访问，子类可重写
		return true;
	}
}
