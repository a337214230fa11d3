package com.yy.web.request.abstracts;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;
import com.yy.web.response.format.ResponseFormater;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * API 请求处理 抽像类
 * 
 */
public abstract class ApiRequestAbstract extends RequestRouter implements AbstractInterface {

	// 路由匹配列表
	private static Map<String, Class<?>> routers = new HashMap<String, Class<?>>();

	// 请求处理返回内容
	protected StatuscodeMap requestContent;
	
	private static List<String> SKIP_PACKS = Arrays.asList(
		"com.yy.cache",
		"com.yy.callback",
		"com.yy.database",
		"com.yy.database.recoder",
		"com.yy.database.struct",
		"com.yy.encrypt",
		"com.yy.log",
		"com.yy.remotedata",
		"com.yy.socket.streamdata",
		"com.yy.service.mail",
		"com.yy.service.redis",
		"com.yy.service.sms",
		"com.yy.statuscode",
		"com.yy.service.socket",
		"com.yy.statuscode",
		"com.yy.streamdata.socket",
		"com.yy.streamdata.websocket",
		"com.yy.tool.excel",
		"com.yy.tool.os",
		"com.yy.util",
		"com.yy.web.filereader",
		"com.yy.web.config.struct",
		"com.yy.web.filereader",
		"com.yy.web.filter",
		"com.yy.web.request",
		"com.yy.web.response"
	);
	
	private static List<String> SKIP_CLASSES = Arrays.asList(
		"com.yy.service.redis.RedisManage"
	);

	static{
		initRouters();
	}
	
	public ApiRequestAbstract(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * 初始化路由配置列表
	 */
	private static void initRouters() {
		// 配置文件路径
		File folder = new File(WebConfig.getWebInfPath() + "api/");

		// 读取配置文件失败
		if(! folder.exists()) {
			Logger.log("读取 API 路由文件夹失败");
		}
		else{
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
					Logger.log(file.getAbsolutePath() + "不是个有效的 API 路由文件");
				}

			}
		}
		
		// 扫描 jar 包内的所有类文件
		scanJarFiles();
		
		// 扫描 classes 内的所有类文件
		scanClassFiles();

	}

	/**
	 * 扫描 classes 文件夹内的所有文件
	 */
	private static void scanClassFiles() {
		// classes 文件夹
		File folder = new File(WebConfig.getClassesPath());

		for(File file : folder.listFiles()) {
			parseClassFiles(file, "");
		}
	}
	
	/**
	 * 扫描 jar 包所有文件
	 */
	private static void scanJarFiles() {
		try {
			
			// 当前 webapp 的项目名称
			String projectName = null;
	
			// 读取项目配置文件
			Document document = new SAXReader().read(new File(WebConfig.getWebInfPath() + "web.xml"));
			if(document != null) {
				// xml根节点
				Element root = document.getRootElement();
				// 获取项目名称
				Element displayNameEl = root.element("display-name");
	
				// 设置项目名称
				if(displayNameEl != null)
					projectName = displayNameEl.getTextTrim().toLowerCase();
	
			}

			// 正则匹配字符串
			String regString = null;

			// 有项目名称，则扫描所有 yy-core 和 当前 webapp 项目下的所有类
			if(!StringUtil.isEmpty(projectName))
				regString = "^(yy-core|"+ projectName +").*?";
			
			// 否则，扫描所有的 yy-core 包下的所有类，
			// 不再对当前 webapp 项目 lib 文件夹内的所有 jar 文件进行扫描
			else
				regString = "^yy-core.*?";
			
			String classFileExt = ".class";

			// lib 文件夹
			File folder = new File(WebConfig.getWebInfPath() + "lib");
	
			for(File file : folder.listFiles()) {
	
				// jar 包名
				String jarName = file.getName();
	
				// 包名不是 yy-core 开头或者当前项目的，跳过
				if(!jarName.matches(regString))
					continue;
	
				try {
					JarFile jarFile = new JarFile(file);
					
					Enumeration<JarEntry> entries = jarFile.entries();
					while(entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						if(entry.isDirectory())
							continue;
						String entryName = entry.getName();
						if(entryName.endsWith(classFileExt)) {
							int loc = entryName.lastIndexOf("/");
							if(loc != -1) {
								String packName = entryName.substring(0, loc).replaceAll("/", ".");
								String className = entryName.substring(loc + 1).replace(classFileExt, "");
								if(checkSkipClassFile(packName, className)){
									Class<?> clazz = Class.forName(packName + "." + className);
									parseClass(clazz);
								}
							}
						}
					}
				}
				catch (IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
	
			}
			
		} catch(DocumentException e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 解析 classes 文件夹内的类文件
	 * @param file 当前文件
	 * @param packName 当前包名，默认为空，如果 file 仍是个文件夹，会通过递归自动处理
	 */
	private static void parseClassFiles(File file, String packName) {
		String originalPackName = packName;
		String fileName = file.getName();
		if(!packName.isEmpty())
			packName += "."; 

		// 递归文件夹解析里面的类文件
		if(file.isDirectory()) {
			for(File item : file.listFiles())
				parseClassFiles(item, packName + fileName);
			return;
		}

		String classFileExt = ".class";
		
		// 当前文件是个类文件，尝试解析
		if(fileName.toLowerCase().endsWith(classFileExt)) {
			try {
				String className = fileName.replace(classFileExt, "");
				if(checkSkipClassFile(originalPackName, className)){
					Class<?> clazz = Class.forName(packName + className);
					parseClass(clazz);
				}
			} catch (ClassNotFoundException e) {
			}
		}
		
	}
	
	/**
	 * 检测类文件是否需要处理
	 * @param packName
	 * @param className
	 * @return
	 */
	private static boolean checkSkipClassFile(String packName, String className) {
		if(SKIP_PACKS.indexOf(packName) != -1)
			return false;
		for(String pn : SKIP_PACKS) {
			if(packName.startsWith(pn))
				return false;
		}
		if(SKIP_CLASSES.indexOf(packName + "." + className) != -1)
			return false;
		return true;
	}
	
	/**
	 * 分析当前类
	 * @param otherClass
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	private static void parseClass(Class otherClass) {
		if(otherClass == null)
			return;
		ApiClass apiClz = (ApiClass)otherClass.getAnnotation(ApiClass.class);
		if(apiClz != null) {
			String path = apiClz.path();
			String originalClassName = otherClass.getName();
			
			Class<?> clazz = otherClass;
			Class<?> responsorClass = com.yy.web.response.Responsor.class;
	        Class<?> objectClass = Object.class;
	        // 检测是否继承了 com.yy.web.response.Responsor 类
	        boolean isResponsor = false;             
	        while(clazz != objectClass){
	        	clazz = clazz.getSuperclass();
	        	if(clazz == responsorClass){
	        		isResponsor = true;
	        		break;
	        	}
	        }
			
			if(isResponsor) {
				setRouter(path, otherClass);
				Logger.log("扫描到 Api " + path + "[" + originalClassName + "]，添加成功");
			}
			else{
				Logger.log("扫描到 Api " + path + "[" + originalClassName + "]，但它未继承 " + responsorClass.getName() + "，添加无效");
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
				} catch(ClassNotFoundException | UnsatisfiedLinkError e) {
					Logger.log("Api " + path + "[" + className + "]无效");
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
		// data api 一个完整的 uri，如：/api/user/xxx
		return getRequestApiUri();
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
		HttpServletRequest  req  = getRequest();
		HttpServletResponse res = getResponse();

		// 状态码
		int statusCode = (requestContent != null) ? requestContent.getCode() : 0;

		// 执行格式化输出
		ResponseFormater resformat = new ResponseFormater(req, res, requestContent);

		// 格式化相关资料
		copyTo(resformat);

		// 成功请求的数据返回，且存在输出文件名，则设置响应信息 content-disposition
		if(statusCode == 1) {
			String attachmentFilename = getStringParam("__attachmentFilename");
			if(! StringUtil.isEmpty(attachmentFilename))
				res.setHeader("Content-Disposition", "attachment; filename=\"" + attachmentFilename + "\"");
		}

		res.setContentType(resformat.getContentType());
		
		// 数据返回类型
		String dataType = getStringParam("__dataType");

		// 需要设置 json 数据跨域请求，则添加一些允许跨域请求的选项
		if(StringUtil.isEmpty(dataType) || dataType.equals("json")) {
			setAccessControlAllowHeaders();
		}
		
		// 设置响应头
		Map<String, String> headers = resformat.getHeaders();
		Iterator<String> it = headers.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			res.setHeader(key, headers.get(key));
		}
		
		// 请求返回
		out(resformat.getContent());
		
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
		} finally {
			if(outs != null) {
				try {
					outs.close();
				} catch(Exception e) {}
			}
		}
	}
}
