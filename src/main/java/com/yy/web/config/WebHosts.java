package com.yy.web.config;

import com.yy.log.Logger;
import com.yy.util.IPUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.struct.WebHostStruct;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <b>Description: web主机关系配置类</b>
 */
public class WebHosts {

	/** 本机ip */
	public static final String LOCAL_HOST = "127.0.0.1";
	/** http默认端口 */
	public static final int HTTP_PORT = 80;
	/** https默认端口 */
	public static final int HTTPS_PORT = 443;

	public static final String HTTP_SCHEME = "http";
	public static final String HTTPS_SCHEME = "https";

	private static final String ATTR_ID = "id";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_ENABLED = "enabled";
	/**
	 * 内网连接主机协议 lan-scheme
	 */
	private static final String ATTR_LAN_SCHEME = "lan-scheme";
	private static final String ATTR_LAN_SCHEME_METHOD = "lanScheme";
	/**
	 * 内网连接主机域名或IP lan-host
	 */
	private static final String ATTR_LAN_HOST = "lan-host";
	private static final String ATTR_LAN_HOST_METHOD = "lanHost";
	/**
	 * 内网连接主机端口号 lan-port
	 */
	private static final String ATTR_LAN_PORT = "lan-port";
	private static final String ATTR_LAN_PORT_METHOD = "lanPort";

	/**
	 * 内网连接项目上下文路径 lan-contextPath
	 */
	private static final String ATTR_LAN_CONTEXT_PATH = "lan-contextPath";
	private static final String ATTR_LAN_CONTEXT_PATH_METHOD = "lanContextPath";

	/**
	 * 公网连接主机协议 wan-scheme
	 */
	private static final String ATTR_WAN_SCHEME = "wan-scheme";
	private static final String ATTR_WAN_SCHEME_METHOD = "wanScheme";
	/**
	 * 公网连接主机域名或IP wan-host
	 */
	private static final String ATTR_WAN_HOST = "wan-host";
	private static final String ATTR_WAN_HOST_METHOD = "wanHost";
	/**
	 * 公网连接主机端口号 wan-port
	 */
	private static final String ATTR_WAN_PORT = "wan-port";
	private static final String ATTR_WAN_PORT_METHOD = "wanPort";
	/**
	 * 公网连接项目上下文路径 wan-contextPath
	 */
	private static final String ATTR_WAN_CONTEXT_PATH = "wan-contextPath";
	private static final String ATTR_WAN_CONTEXT_PATH_METHOD = "wanContextPath";
	/**
	 * 自定义协议请求头
	 */
	public static final String CUSTOM_SCHEME_HEADER = "C-Scheme";
	/**
	 * 自定义主机请求头
	 */
	public static final String CUSTOM_HOST_HEADER = "C-Host";
	/**
	 * 自定义端口请求头
	 */
	public static final String CUSTOM_PORT_HEADER = "C-Port";
	/**
	 * 自定义项目上下文路径请求头
	 */
	public static final String CUSTOM_CONTEXT_PATH_HEADER = "C-ContextPath";
	/**
	 * 所有主机的设置
	 */
	private static List<WebHostStruct> hosts = new ArrayList<WebHostStruct>();

	private HttpServletRequest request;

	public WebHosts(HttpServletRequest request) {
		this.request = request;
	}

	public void init() {
		this.initHosts();
	}

	/**
	 * 读取hosts.xml文件，初始化主机关系数据到类变量中<br>
	 */
	private void initHosts() {
		final String filename = "hosts.xml";
		String file = WebConfig.getWebInfPath() + filename;
		Document document = null;
		try {
			document = new SAXReader().read(new File(file));
		} catch (DocumentException e) {
			Logger.printStackTrace(e);
		}
		if (document == null) {
			Logger.log("读取 " + filename + " 文件失败");
			return;
		}
		List<Element> webList = document.getRootElement().elements("web");
		if (webList == null) {
			return;
		}
		for (Element web : webList) {
			String idValue = web.attributeValue(ATTR_ID);
			String nameValue = web.attributeValue(ATTR_NAME);
			boolean enabledValue = Boolean.parseBoolean(web.attributeValue(ATTR_ENABLED));
			String lanSchemeValue = StringUtil.unNull(web.attributeValue(ATTR_LAN_SCHEME)).toLowerCase();
			String lanHostValue = web.attributeValue(ATTR_LAN_HOST);
			int lanPortValue = NumberUtil.parseInt(web.attributeValue(ATTR_LAN_PORT));
			String lanContextPathValue = web.attributeValue(ATTR_LAN_CONTEXT_PATH);
			String wanSchemeValue = StringUtil.unNull(web.attributeValue(ATTR_WAN_SCHEME)).toLowerCase();
			String wanHostValue = web.attributeValue(ATTR_WAN_HOST);
			int wanPortValue = NumberUtil.parseInt(web.attributeValue(ATTR_WAN_PORT));
			String wanContextPathValue = web.attributeValue(ATTR_WAN_CONTEXT_PATH);
			if (StringUtil.isEmpty(lanSchemeValue) && !StringUtil.isEmpty(wanSchemeValue)) {
				lanSchemeValue = wanSchemeValue;
			} else if (StringUtil.isEmpty(wanSchemeValue) && !StringUtil.isEmpty(lanSchemeValue)) {
				wanSchemeValue = lanSchemeValue;
			}

			if (StringUtil.isEmpty(lanHostValue) && !StringUtil.isEmpty(wanHostValue)) {
				lanHostValue = wanHostValue;
			} else if (StringUtil.isEmpty(wanHostValue) && !StringUtil.isEmpty(lanHostValue)) {
				wanHostValue = lanHostValue;
			}

			if ((lanPortValue == 0) && (wanPortValue != 0)) {
				lanPortValue = wanPortValue;
			} else if ((wanPortValue == 0) && (lanPortValue != 0)) {
				wanPortValue = lanPortValue;
			}

			if (StringUtil.isEmpty(lanContextPathValue) && !StringUtil.isEmpty(wanContextPathValue)) {
				lanContextPathValue = wanContextPathValue;
			} else if (StringUtil.isEmpty(wanContextPathValue) && !StringUtil.isEmpty(lanContextPathValue)) {
				wanContextPathValue = lanContextPathValue;
			}

			WebHostStruct hostProp = new WebHostStruct();
			hostProp.setId(idValue);
			hostProp.setName(nameValue);
			hostProp.setEnabled(enabledValue);
			hostProp.setLanScheme(lanSchemeValue);
			hostProp.setLanHost(lanHostValue);
			hostProp.setLanPort(lanPortValue);
			hostProp.setLanContextPath(lanContextPathValue);
			hostProp.setWanScheme(wanSchemeValue);
			hostProp.setWanHost(wanHostValue);
			hostProp.setWanPort(wanPortValue);
			hostProp.setWanContextPath(wanContextPathValue);
			hosts.add(hostProp);
		}
		Logger.log("工程主机关系配置文件" + filename + "初始化完成");
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * 获取所有工程配置的主机
	 * 
	 * @return List<WebHostStruct>
	 */
	public List<WebHostStruct> getHosts() {
		return hosts;
	}

	/**
	 * 获取工程的主机ID列表
	 * 
	 * @return List<String>
	 */
	public List<String> getHostIds() {
		List<String> list = new ArrayList<String>();
		for (WebHostStruct item : this.getHosts()) {
			list.add(item.getId());
		}
		return list;
	}

	/**
	 * 获取工程的主机名称
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getName(String id) {
		return this.getHostPropValue(id, ATTR_NAME);
	}

	/**
	 * 获取工程的主机是否启用
	 * 
	 * @param id 工程的主机ID
	 * @return boolean
	 */
	public boolean getEnabled(String id) {
		WebHostStruct hostProp = this.getHostProp(id);
		return hostProp != null && hostProp.isEnabled();
	}

	/**
	 * 根据请求主机获取工程的内网或公网请求协议 <br>
	 * 如果请求主机是内网IP，则获取内网请求协议，否则获取公网请求协议<br>
	 * 
	 * @param id 工程的主机ID
	 * @param requestHost 请求主机
	 * @return String
	 */
	public String getScheme(String id, String requestHost) {
		if (IPUtil.isLan(requestHost)) {
			return this.getLanScheme(id);
		}
		return this.getWanScheme(id);
	}

	/**
	 * 根据请求主机获取工程的内网或公网请求主机 <br>
	 * 如果请求主机是内网IP，则获取内网请求主机，否则获取公网请求主机<br>
	 * 
	 * @param id 工程的主机ID
	 * @param requestHost 请求主机
	 * @return String
	 */
	public String getHost(String id, String requestHost) {
		if (IPUtil.isLan(requestHost)) {
			return this.getLanHost(id);
		}
		return this.getWanHost(id);
	}

	/**
	 * 根据请求主机获取工程的内网或公网请求端口 <br>
	 * 如果请求主机是内网IP，则获取内网请求端口，否则获取公网请求端口<br>
	 * 
	 * @param id 工程的主机ID
	 * @param requestHost 请求主机
	 * @return int
	 */
	public int getPort(String id, String requestHost) {
		if (IPUtil.isLan(requestHost)) {
			return this.getLanPort(id);
		}
		return this.getWanPort(id);
	}

	/**
	 * 根据请求主机获取工程的内网或公网请求路径 <br>
	 * 如果请求主机是内网IP，则获取内网请求路径，否则获取公网请求路径<br>
	 * 
	 * @param id 工程的主机ID
	 * @param requestHost 请求主机
	 * @return String
	 */
	public String getContextPath(String id, String requestHost) {
		if (IPUtil.isLan(requestHost)) {
			return this.getLanContextPath(id);
		}
		return this.getWanContextPath(id);
	}

	/**
	 * 根据请求主机获取工程的内网或公网域名 <br>
	 * 如果请求主机是内网IP，则获取内网域名，否则获取公网域名<br>
	 * 
	 * @param id 工程的主机ID
	 * @param requestHost 请求主机
	 * @return String
	 */
	public String getDomain(String id, String requestHost) {
		if (IPUtil.isLan(requestHost)) {
			return this.getLanDomain(id);
		}
		return this.getWanDomain(id);
	}

	/**
	 * 获取请求主机协议<br>
	 *
	 * @return String
	 */
	public String getRequestScheme() {
		HttpServletRequest request = this.getRequest();
		if (request != null) {
			String headerScheme = request.getHeader(CUSTOM_SCHEME_HEADER);
			if (StringUtil.isEmpty(headerScheme)) {
				return request.getScheme();
			}
			return headerScheme;
		}
		return HTTP_SCHEME;
	}

	/**
	 * 获取请求主机<br>
	 *
	 * @return String
	 */
	public String getRequestHost() {
		String host = null;
		HttpServletRequest request = this.getRequest();
		if (request != null) {
			host = request.getHeader(CUSTOM_HOST_HEADER);
			if (StringUtil.isEmpty(host)) {
				host = request.getHeader("Host");
				if (host != null && !host.isEmpty()) {
					host = host.split("\\:")[0];
				} else {
					String url = request.getRequestURL().toString().toLowerCase();
					Pattern pattern = Pattern.compile("(?:http|https)://(.*?)(?:\\:\\d*?)?/");
					Matcher matcher = pattern.matcher(url);
					if (matcher.find()) {
						host = matcher.group(1);
					}
				}
			}
		}
		if (StringUtil.isEmpty(host)) {
			host = LOCAL_HOST;
		}
		return host;
	}

	/**
	 * 获取请求端口<br>
	 *
	 * @return int
	 */
	public int getRequestPort() {
		int port = 0;
		HttpServletRequest request = this.getRequest();
		if (request != null) {
			port = NumberUtil.parseInt(request.getHeader(CUSTOM_PORT_HEADER));
			if (port == 0) {
				String host = request.getHeader("Host");
				if (host != null && !host.isEmpty()) {
					String[] hostAndPort = host.split("\\:");
					if (hostAndPort.length > 1) {
						port = NumberUtil.parseInt(hostAndPort[1]);
					}
				} else {
					String url = request.getRequestURL().toString().toLowerCase();
					Pattern pattern = Pattern.compile("(?:http|https)://.*?\\:(\\d*?)/");
					Matcher matcher = pattern.matcher(url);
					if (matcher.find()) {
						port = NumberUtil.parseInt(matcher.group(1));
					}
				}
			}
		}

		if (port == 0) {
			String scheme = this.getRequestScheme();
			if (scheme.equals(HTTP_SCHEME)) {
				port = HTTP_PORT;
			} else if (scheme.equals(HTTPS_SCHEME)) {
				port = HTTPS_PORT;
			}
		}

		return port;
	}

	/**
	 * 获取请求上下文路径<br>
	 *
	 * @return String
	 */
	public String getRequestContextPath() {
		HttpServletRequest request = this.getRequest();
		if (request != null) {
			String headerContextPath = request.getHeader(CUSTOM_CONTEXT_PATH_HEADER);
			if (StringUtil.isEmpty(headerContextPath)) {
				return request.getContextPath();
			}
			return headerContextPath;
		}
		return "/";
	}

	/**
	 * 获取请求host地址<br>
	 *
	 * @return String
	 */
	public String getRequestDomain() {
		String scheme = this.getRequestScheme();
		String host = this.getRequestHost();
		int port = this.getRequestPort();
		String contextPath = this.getRequestContextPath();
		return this.buildDomain(scheme, host, port, contextPath);
	}

	/**
	 * 获取工程的内网请求协议
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getLanScheme(String id) {
		return this.getHostPropValue(id, ATTR_LAN_SCHEME_METHOD);
	}

	/**
	 * 获取工程的内网请求主机
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getLanHost(String id) {
		String host = this.getHostPropValue(id, ATTR_LAN_HOST_METHOD);
		if (StringUtil.isEmpty(host)) {
			HttpServletRequest request = this.getRequest();
			if (request != null) {
				host = this.getRequestHost();
			} else {
				host = LOCAL_HOST;
			}
		}
		return host;
	}

	/**
	 * 获取工程的内网请求端口
	 * 
	 * @param id 工程的主机ID
	 * @return int
	 */
	public int getLanPort(String id) {
		int port = NumberUtil.parseInt(this.getHostPropValue(id, ATTR_LAN_PORT_METHOD));
		if (port == 0) {
			HttpServletRequest request = this.getRequest();
			if (request != null) {
				port = this.getRequestPort();
			} else {
				port = StringUtil.unNull(this.getLanScheme(id)).equals(HTTP_SCHEME) ? HTTP_PORT : HTTPS_PORT;
			}
		}
		return port;
	}

	/**
	 * 获取工程的内网项目上下文路径
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getLanContextPath(String id) {
		return this.getHostPropValue(id, ATTR_LAN_CONTEXT_PATH_METHOD);
	}

	/**
	 * 获取工程的内网访问域名
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getLanDomain(String id) {
		WebHostStruct struct = this.getHostProp(id);
		String scheme = struct.getLanScheme();
		String host = struct.getLanHost();
		int port = struct.getLanPort();
		String contextPath = struct.getLanContextPath();
		return this.buildDomain(scheme, host, port, contextPath);
	}

	/**
	 * 获取工程的公网请求协议
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getWanScheme(String id) {
		return this.getHostPropValue(id, ATTR_WAN_SCHEME_METHOD);
	}

	/**
	 * 获取工程的公网请求主机
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getWanHost(String id) {
		String host = this.getHostPropValue(id, ATTR_WAN_HOST_METHOD);
		if (StringUtil.isEmpty(host)) {
			HttpServletRequest request = this.getRequest();
			if (request != null) {
				host = this.getRequestHost();
			} else {
				host = LOCAL_HOST;
			}
		}
		return host;
	}

	/**
	 * 获取工程的公网请求端口
	 * 
	 * @param id 工程的主机ID
	 * @return int
	 */
	public int getWanPort(String id) {
		int port = NumberUtil.parseInt(this.getHostPropValue(id, ATTR_WAN_PORT_METHOD));
		if (port == 0) {
			HttpServletRequest request = this.getRequest();
			if (request != null) {
				port = this.getRequestPort();
			} else {
				port = StringUtil.unNull(this.getWanScheme(id)).equals(HTTP_SCHEME) ? HTTP_PORT : HTTPS_PORT;
			}
		}
		return port;
	}

	/**
	 * 获取工程的公网项目上下文路径
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getWanContextPath(String id) {
		return this.getHostPropValue(id, ATTR_WAN_CONTEXT_PATH_METHOD);
	}

	/**
	 * 获取工程的公网访问域名
	 * 
	 * @param id 工程的主机ID
	 * @return String
	 */
	public String getWanDomain(String id) {
		WebHostStruct struct = this.getHostProp(id);
		String scheme = struct.getWanScheme();
		String host = struct.getWanHost();
		int port = struct.getWanPort();
		String contextPath = struct.getWanContextPath();
		return this.buildDomain(scheme, host, port, contextPath);
	}

	/**
	 * 根据主机ID获取工程的主机设置 <br>
	 * 
	 * @param id 工程的主机ID
	 * @return WebHostStruct
	 */
	public WebHostStruct getHostProp(String id) {
		for (WebHostStruct hostProp : hosts) {
			if (hostProp.getId().equals(id)) {
				return hostProp;
			}
		}

		return null;
	}

	/**
	 * 根据主机ID与属性名获取对应的属性值<br>
	 * 
	 * @param id 工程的主机ID
	 * @param prop 属性名
	 * @return String
	 */
	private String getHostPropValue(String id, String prop) {
		WebHostStruct hostProp = this.getHostProp(id);
		if (hostProp != null) {
			String firstPropsChar = prop.substring(0, 1);
			String methodName = "get" + firstPropsChar.toUpperCase() + prop.substring(1);
			try {
				Object result = hostProp.getClass().getMethod(methodName).invoke(hostProp);
				return result == null ? "" : result.toString();
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException | SecurityException e) {
				Logger.printStackTrace("id: " + id + ", prop: " + prop, e);
				return null;
			}
		}
		return null;
	}

	/**
	 * 构造域名<br>
	 * 
	 * @param scheme 协议
	 * @param host 主机
	 * @param port 端口号
	 * @param contextPath 项目上下文路径
	 * @return String
	 */
	private String buildDomain(String scheme, String host, int port, String contextPath) {
		if (!StringUtil.isEmpty(scheme)) {
			scheme = scheme + ":";
		} else {
			scheme = "";
		}

		if (StringUtil.isEmpty(host)) {
			host = this.getRequestHost();
		}

		if (port == 0) {
			port = this.getRequestPort();
		}
		if (!StringUtil.isEmpty(contextPath)) {
			if (!contextPath.endsWith("/")) {
				contextPath = contextPath + "/";
			}
		} else {
			contextPath = "/";
		}

		return scheme + "//" + host + (port != 0 ? (port != HTTP_PORT && port != HTTPS_PORT ? ":" + port : "") : "")
				+ contextPath;
	}

	/**
	 * 替换URL的主机地址<br>
	 * @param url url地址
	 * @return String
	 */
	public static String replaceRequestHost(HttpServletRequest request, String url) {
		WebHosts webHosts = new WebHosts(request);
		String requestDomain = webHosts.getRequestDomain();
		String requestScheme = webHosts.getRequestScheme();
		String requestHost = webHosts.getRequestHost();
		int requestPort = webHosts.getRequestPort();

		MapValue params = new MapValue();
		params.put("REQUEST_DOMAIN", requestDomain);
		params.put("REQUEST_SCHEME", requestScheme);
		params.put("REQUEST_HOST", requestHost);
		params.put("REQUEST_PORT", requestPort);
		return StringUtil.substitute(url, params);
	}

}
