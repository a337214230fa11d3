package com.yy.web.request.abstracts;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 页面请求 抽像类
 * 
 */
public abstract class PageRequestAbstract extends RequestRouter implements AbstractInterface {

	// 路由匹配列表
	private static Map<String, Class<?>> routers;	
	
	// 请求处理返回内容
	protected String outContent;
	
	static{
		routers = new HashMap<String, Class<?>>();
		initRouters();
	}
	
	public PageRequestAbstract(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * 初始化路由配置列表 
	 */
	private static void initRouters() {
		// 配置文件路径
		File folder = new File(WebConfig.getWebInfPath() + "pageData/");

		// 读取配置文件失败
		if(! folder.exists()) {
			Logger.log("读取 Page 路由文件夹失败");
			return;
		}

		// 列出配置目录下的文件
		for(File file : folder.listFiles()) {

			try {
				// xml 文件
				Document document = new SAXReader().read(file);
				// xml根节点
				Element root = document.getRootElement();
				// 读取根节点内的所有 path 节点内容
				readRouterPaths(root, "");
			} catch(DocumentException e) {
				Logger.log(file.getAbsolutePath() + "不是个有效的 PageData 配置文件");
			}

		}

	}
	
	/**
	 * 解析 xml 配置文件 path 节点下的内容信息
	 * @param element 要解析的元素内容
	 * @param parentPath 父级路由的路径
	 */
	private static void readRouterPaths(Element element, String parentPath) {
		for(Element el:element.elements("path")) {

			// 路由路径名
			String name = el.attributeValue("name");
			// 路由匹配类名
			String className = el.attributeValue("class");

			// 路由完整的 uri 路径
			String path;
			// 路由匹配类
			Class<?> theClass = null;

			// 路由父路径不为空，更新路由 uri 路径
			if(!StringUtil.isEmpty(parentPath)) {
				path = parentPath + "/" + el.attributeValue("name");
			} else {
				// 否则路由 uri 路径即当前路由的路径
				path = el.attributeValue("name");
			}

			// 实例化匹配类
			if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(className))
				try {
					theClass = Class.forName(className);
				} catch(ClassNotFoundException e) {
					Logger.log("PageData " + path + "[" + className + "]无效");
				}

			// 如果 theClass 不为空，压入匹配列表
			if(theClass != null)
				setRouter(path, theClass);

			// 存在子路由列表，解析这些子路由
			readRouterPaths(el, path);
		}
	}

	/**
	 * 获取匹配路径
	 * @param path 匹配的路径
	 * @return
	 */
	protected static Class<?> getRouter(String path) {
		return routers.get(path);
	}

	/**
	 * 设置匹配路径
	 * @param path 要匹配的路径
	 * @param theClass 匹配的类
	 */
	protected static void setRouter(String path, Class<?> theClass) {
		routers.put(path, theClass);
	}

	/**
	 * 移除路径匹配
	 * @param path 要移除的匹配路径
	 */
	protected static void removeRouter(String path) {
		routers.remove(path);
	}
	
	/**
	 * 该类型请求的 uri
	 * @return
	 */
	@Override
	public String getUri() {
		// page api 一个完整的 uri，如：/page/user/index.html
		return getRequestPageUri();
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
		return getRequestPageUri().equals(uri);
	}
	
	/**
	 * 请求处理
	 */
	@Override
	public abstract StatuscodeTypeMap<String> doRequest();
	
	/**
	 * 请求相应输出
	 */
	@Override
	public int doResponse() {

		// 设置响应格式
		getResponse().setContentType("text/html");

		out(outContent);

		return 1;
	}
	
	/**
	 * 对输出内容进行简单的压缩，去除空格等内容
	 */
	protected String compress(String text, int pageCompress) {

		if(pageCompress <= 1){
			for(int i=0; i<2; i++){
				text = text.replaceAll("\n[ \t]*?([^ \t])", "\n$1").replaceAll(" {2,}", " ").replaceAll("\t{2,}", "\t").replaceAll("\n{2,}", "\n").replaceAll("\r\n\r\n", "\r\n");
			}
			return text;
		}
			
		return text;
	}
		
	/**
	 * 请求输出
	 * @param content
	 */
	public void out(String content) {
		HttpServletResponse res = getResponse();
		if(res == null || res.isCommitted())
			return;
		if(content == null) {
			try {
				res.sendRedirect("/page/404.html");
			} catch(IOException e) {
				Logger.printStackTrace(e);
			}
			return;
		}

		// 压缩页面输出内容
		int pageCompress = WebConfig.getPageCompress();
		if(pageCompress != 0) {
			content = compress(content, pageCompress);
		}

		// 输出内容
		PrintWriter outs = null;
		try {
			outs = res.getWriter();
			outs.write(content);
			outs.flush();

		} catch(Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if(outs != null) {
				outs.close();
			}
		}
	}
}
