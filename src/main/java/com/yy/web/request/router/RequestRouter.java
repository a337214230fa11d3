package com.yy.web.request.router;

import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.util.UrlUtil;
import com.yy.web.WebSite;
import com.yy.web.config.WebConfig;
import com.yy.web.config.WebHosts;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.response.Responsor;
import com.yy.web.response.format.ResponseFormater;
import com.yy.web.response.interfaces.DoResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class RequestRouter extends WebSite implements DoResponse {
	/** 共同访问的版本目录名称 **/
	public final static String COMMON_VERSION_PACKNAME = "common";
	
	private static String factoriesPackage = "";
	private static String versionsPackage = "";
	
	public RequestRouter(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	/**
	 * 获取版本控制类，最高级别的包路径，如：com.yy.controllers
	 * @return
	 */
	public static String tetFactoriesPackage() {
		return factoriesPackage;
	}
	
	/**
	 * 设置版本控制类，最高级别的包路径，如：com.yy.controllers
	 * @param pack
	 */
	public static void setFactoriesPackage(String pack) {
		factoriesPackage = pack;
	}
	
	/**
	 * 设置版本控制类，最高级别的包路径，如：com.yy.controllers
	 * @param cls
	 */
	public static void setFactoriesPackage(Class<?> cls) {
		setFactoriesPackage(cls.getPackage().toString().replace("package ", ""));
	}
	
	/**
	 * 获取版本控制类，带版本号的最上层包目录，如：com.yy.controllers.v1_0
	 * @return
	 */
	public static String getVersionsPackage() {
		return versionsPackage;
	}
	
	/**
	 * 设置版本控制类，带版本号的最上层包目录，如：com.yy.controllers.v1_0
	 * @param pack
	 */
	public static void setVersionsPackage(String pack) {
		versionsPackage = pack;
	}
	
	/**
	 * 设置版本控制类，带版本号的最上层包目录，如：com.yy.controllers.v1_0
	 * @param cls
	 */
	public static void setVersionsPackage(Class<?> cls) {
		setVersionsPackage(cls.getPackage().toString().replace("package ", ""));
	}
	
	/**
	 * 通过类获取与当前版本系统相标识的类
	 * 如：当前入口为集团渠道，版本为1.1，并且还没发布版本1.1
	 * 它会判断此类在当前版本中是否存在，如果存在则直接使用
	 * 不存在则判断父版本存在时则加载父版本的类，直到通用目录common时还不存在则直接返回此类不做任何操作
	 * @param theClass
	 * @return
	 */
	public Class<?> forClass(Class<?> theClass) {
		if (theClass == null || StringUtil.isEmpty(factoriesPackage)) {
			return theClass;
		}
		// 原类名
		String className = theClass.getName();
		// factoryKey并小写和替换,因为包都是用小写名称以便扩展
		String factoryKey = getFactoryKey().toLowerCase().replace("-", "_");
		// 与当前渠道相同包名
		String factoryPackage = factoriesPackage + "." + factoryKey;
		
		// 如果分类相同，则判断版本目录是否存在此类
		if (className.indexOf(factoriesPackage) == 0) {
			// 与当前渠道相同名称返回
			if (className.indexOf(factoryPackage) == 0) {
				return theClass;
			}
			// 如果分类相同版本目录相同时
			else {
				// 查找到第一个点，如果是factoriesPackage，则是渠道包路径下的了，如果是factoriesPackage.common，则是版本包路径下的common目录
				int pointIndex = className.indexOf(".", factoriesPackage.length() + 1);
				// 则替换后再加载原始类文件，方便后面identify重新控制
				
				// 强制使用通用common包
				String commonPackage = versionsPackage + "." + COMMON_VERSION_PACKNAME;
				className = className.replace(className.substring(0, pointIndex), commonPackage);
				theClass = null;
			}
		}
		
		// versionsPackage的.替换成\.
		String versionPackageReg = versionsPackage.replace(".", "\\.");
		// 替换包路径正则
		String versionsPackageReg = "^" + versionPackageReg + "\\." + "(" + COMMON_VERSION_PACKNAME + "|v\\d+?_\\d+?)";
		String sysClassName = className.replaceAll(versionsPackageReg, factoriesPackage + "." + factoryKey);
		
		try {
			// 首先判断当前渠道目录是否有此类，有则使用此类
			return Class.forName(sysClassName);
		}
		catch (ClassNotFoundException e) {
			// 查找此版本的识别标识
			String[] versionsChain = WebConfig.getVersionsChain(factoryKey);
			for (int i = versionsChain.length - 1; i >= 0; i--) {
				String version = "v" + versionsChain[i].replace(".", "_");
				// 替换成版本所属包路径
				String versionClassName = className.replaceAll(versionsPackageReg, versionsPackage + "." + version);
				try {
					// 存在此类
					return Class.forName(versionClassName);
				}
				catch (ClassNotFoundException e1) {
					continue;
				}
			}
			// 判断通用common类是否存在此类
			try {
				className = className.replaceAll(versionsPackageReg, versionsPackage + "." + COMMON_VERSION_PACKNAME);
				return Class.forName(className);
			}
			catch (ClassNotFoundException e1) {}
			
			// 如果还有找不到此类，则使用原始未加判断的类返回，方便开发者使用原始类继承获取。如：Controller、Filter
			return theClass;
		}
	}
	
	/**
	 * 获取输出内容的类型
	 * @return
	 */
	public String getContentType(){
		return ResponseFormater.getContentType(getRequestExt());
	}
	
	/**
	 * 替换占位符，如：@include("文件路径")
	 * 其中@include与文件路径用双引号引起来
	 * @param content
	 * @return
	 */
	public String replaceHold(String content) {
		// 先替换include标记示内容，再替换系统变量
		Matcher m = Pattern.compile("@include\\(\"(.*?)\"\\)").matcher(content);
		while (m.find()) {
			String includeContent = replaceInclude(m.group(1));
			content = content.replace(m.group(), includeContent != null ? includeContent : "No file: " + m.group(1));
		}
		return renderTemplate(content, null);
	}
	
	/**
	 * 处理调用递归函数的替换
	 * @param replaceUri 路径参数
	 * @param velocityData 模板变量数据
	 * @return
	 */
	public String renderUriTemplate(String replaceUri, MapValue velocityData) {
		String content = replaceInclude(replaceUri);
		return content == null ? null : renderTemplate(content, velocityData);
	}
	
	/**
	 * velocity模板引擎替换渲染
	 * @param content 内容
	 * @param velocityData 模板变量数据
	 * @return
	 */
	public String renderTemplate(String content, MapValue velocityData) {
		MapValue data;
		if (velocityData != null) {
			data = velocityData;
		}
		else {
			data = new MapValue();
		}
		
		// 注入变量值
		HttpServletRequest request = getRequest();
		WebHosts webHosts = new WebHosts(request);
		// 自动获取域名
		String domain = webHosts.getRequestDomain();
		
		data.put("domain", domain);
		data.put("apiHost", domain + PATH_API + "/");
		data.put("assetsHost", domain + PATH_ASSETS + "/");
		data.put("comboHost", domain + PATH_COMBO + "/");
		data.put("pageHost", domain + PATH_PAGE + "/");
		data.put("uploadHost", domain + PATH_UPLOAD + "/");
		data.put("expandHost", domain + PATH_EXPAND + "/");
		data.put("siteId", WebConfig.getId());
		data.put("siteName", WebConfig.getName());
		data.put("appCode", getAppCode());
		data.put("factoryKey", getFactoryKey());
		data.put("factoryVersion", getFactoryVersion());
		data.put("sysConfigs", WebConfig.getConfigMap());
		data.put("language", getLanguage());
		data.put("isLogin", isLogin());
		data.put("isAdmin", isAdmin());
		data.put("isSysadmin", isSysadmin());
		data.put("userId", getUserId());
		data.put("username", getUsername());
		data.put("nickname", getNickname());
		data.put("token", getAndUpdateToken());		
		
		// 当前地址与参数
		String url = request.getRequestURL().toString();
		String queryString = request.getQueryString();
		String fullUrl = url + (StringUtil.isEmpty(queryString) ? "" : ("?" + queryString));
		data.put("url", url);
		data.put("fullUrl", fullUrl);
		try {
			data.put("encodedUrl", URLEncoder.encode(url, "UTF-8"));
			data.put("encodedFullUrl", URLEncoder.encode(fullUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			Logger.printStackTrace(e1);
		}
		
		// 参数集合
		MapValue params = new MapValue();
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()) {
			String name = names.nextElement();
			params.put(name, getStringParam(name));
		}
		data.put("params", params);
		
		StringWriter out = new StringWriter();
		Velocity.evaluate(new VelocityContext(data), out, "html", content);
		content = out.toString();
		
		// 匹配出@redirect进行跳转
		Pattern p = Pattern.compile("@redirect\\(\"(.*?)\"\\)");
		Matcher m = p.matcher(content);
		if (m.find()) {
			// 重定向URL
			String redirectUrl = m.group(1);
			try {
				getResponse().sendRedirect(redirectUrl);
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		}
		
		return content;
	}
	
	
	/**
	 * 给页面内本站的链接统一添加token参数
	 * @param content
	 * @param token
	 * @return
	 */
	public String addTokenParam(String content, String token) {
		/**
		 * 归类，按照参数看：
		 * 1. src: img src、script src、iframe src、video src、audio src、object src?、
		 * 2. href: a href，link href
		 * 3. action: form action
		 */
		
		// 分别对应src、href、action
		String[] regExps = new String[] {
				"<(?:img|script|iframe|video|audio|object)[^>]*?src=['\"]?(.*?)['\"]",
				"<(?:a|link)[^>]*?href=['\"]?(.*?)['\"]",
				"<(?:form)[^>]*?action=['\"]?(.*?)['\"]",
		};
		// 其它主机的链接不添加token，以免泄露给第三方
		String requestHost = new WebHosts(getRequest()).getRequestHost();
		Pattern hostPattern = Pattern.compile("^(?:[a-z][a-z0-9+.-]*:)?//([^/:?#]*)", Pattern.CASE_INSENSITIVE);
		
		for (String reg : regExps) {
			// 替换<img src=''> 标签的src，添加token值
			Pattern p = Pattern.compile(reg, Pattern.UNICODE_CASE);
			Matcher m = p.matcher(content);
			while(m.find()) {
				// 匹配内容
				String groupContent = m.group();
				// 需要替换的部分
				String groupOneContent = m.group(1);
				// 如果存在需要替换的内容
				if (groupOneContent != null && !groupOneContent.isEmpty()) {
					Matcher hostMatcher = hostPattern.matcher(groupOneContent.trim());
					if (groupOneContent.toLowerCase().indexOf("javascript:") == -1 && (!hostMatcher.find() || hostMatcher.group(1).equalsIgnoreCase(requestHost))) {
						// 替换match文本里面的替换域
						String replacedGroupContent = groupContent.replace(groupOneContent, UrlUtil.setParam(groupOneContent, "token", token));
						// 替换全局内容
						content = content.replace(groupContent, replacedGroupContent);
					}
				}
			}
		}
		
		return content;
	}
	
	/**
	 * 替换页面内引用URL的占位符
	 * @param uri
	 * @return
	 */
	public String replaceInclude(String uri) {
		PageFileReader fileReader = new PageFileReader(getFactoryKey());
		String content = fileReader.readAsString(uri);
		if (content == null) {
			return null;
		}
		
		// 循环获取文件内的文件，替换文件到上一级
		String includeReg = "@include\\(\"(.*?)\"\\)";
		// 匹配出文件内引用的文件，进行读取替换
		Pattern p = Pattern.compile(includeReg);
		Matcher m = p.matcher(content);
		while (m.find()) {
			m.reset();
			while (m.find()) {
				// 匹配到的内容，如：@include("./include/header.jsp")
				String group = m.group();
				// 相对地址文件，如：./include/header.jsp
				String includeUri = m.group(1);
				// 实际地址文件，相对当前文件所在的实际地址
				String actualIncludeUri = contactFilePath(uri, includeUri);
				// 读取引用文件内容
				String includeContent = fileReader.readAsString(actualIncludeUri);
				if (includeContent != null) {
					content = content.replace(group, includeContent);
				}
				else {
					content = content.replace(group, "No file: " + includeUri);
				}
			}
			
			// 再次修改p及m
			p = Pattern.compile(includeReg);
			m = p.matcher(content);
		}
		
		return content;
	}
	
	/**
	 * 获取路径
	 * @param baseFile 操作起始页, 如: /devel/page/test1.jsp
	 * @param contactFile 操作转向路径, 如: ../10000_sign/test999.jsp
	 * @return 如：/devel/10000_sign/test999.jsp
	 */
	public String contactFilePath(String baseFile, String contactFile) {
		// 起始路径
		baseFile = StringUtil.unNull(baseFile).trim();
		// 转向路径
		contactFile = StringUtil.unNull(contactFile).trim();
		// 如果起始路径为空时，直接返回转向路径
		if (baseFile.isEmpty()) {
			return contactFile;
		}
		// 如果转向路径为空时，直接返回空字符串
		if (contactFile.isEmpty()) {
			return "";
		}
		// 如果是绝对路径时，直接返回转向完整路径
		String contactUrlFirstChar = contactFile.substring(0, 1);
		if (contactUrlFirstChar.equals("/")) {
			return contactFile;
		}
		else {
			String[] baseFilePaths = baseFile.split("/");
			// 总共目录层级深度
			int baseFilePathSize = baseFilePaths.length - 1;
			// 需要移除的目录层级深度
			int contactFileParentPathSize = contactFile.split("\\.\\./").length - 1;
			int basePathSize = baseFilePathSize - contactFileParentPathSize;
			
			String path = "";
			for (int i = 0; i < baseFilePathSize && i < basePathSize; i++) {
				path += baseFilePaths[i] + "/";
			}
			contactFile = contactFile.replace("../", "").replace("./", "");
			return path + contactFile;
		}
	}
	
	public WebSite newClass(Class<?> theClass) {
		if (theClass != null) {
			try {
				Constructor<Responsor> constructor = (Constructor<Responsor>) theClass.getConstructor(HttpServletRequest.class, HttpServletResponse.class);
				return constructor.newInstance(getRequest(), getResponse());
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
					InvocationTargetException | NoSuchMethodException | SecurityException e) {
				Logger.printStackTrace(e);
			}
		}
		return null;
	}
	
	/**
	 * 设置跨域参数
	 */
	protected void setAccessControlAllowHeaders() {
		HttpServletResponse response = getResponse();
		String apiAllowOrigin = WebConfig.getConfig("api-allowOrigin");
		if (StringUtil.isEmpty(apiAllowOrigin)) {
			return;
		}
		String apiAllowMethods = WebConfig.getConfig("api-allowMethods", "GET, POST, PUT, DELETE, OPTIONS");
		String apiAllowHeaders = WebConfig.getConfig("api-allowHeaders", "Origin, No-Cache, X-Requested-With, If-Modified-Since, Pragma, Last-Modified, Cache-Control, Expires, Content-Type, X-E4M-With, Token, RedirectUrl, Authorization");
		
		// 添加允许的域名：只能回应一个，即 * 或与请求来源相同的那个
		String requestOrigin = getRequest().getHeader("Origin");
		for (String origin : apiAllowOrigin.split(",")) {
			origin = origin.trim();
			if (origin.equals("*") || origin.equals(requestOrigin)) {
				response.addHeader("Access-Control-Allow-Origin", origin);
				break;
			}
		}
		
		// 增加其它允许跨域配置
		response.addHeader("Access-Control-Allow-Methods", apiAllowMethods);
		response.addHeader("Access-Control-Allow-Headers", apiAllowHeaders);
	}

	@Override
	public int doResponse() {
		return 0;
	}
	
	/**
	 * 输出页面文本
	 */
	public void outHtml(String content){
		HttpServletResponse response = getResponse();
		if (response == null || response.isCommitted()) {
			return;
		}
		response.setContentType(ResponseFormater.getContentType("html"));
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write(content);
			writer.flush();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
