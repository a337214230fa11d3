package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.util.TemplateUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.config.WebHosts;
import com.yy.web.config.struct.WebHostStruct;
import com.yy.web.response.Responsor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class Template {

	// 解析模板（只解析传入的数据）
	public static String render(String content) {
		return render(content, null);
	}

	public static String render(String content, MapValue data) {
		return TemplateUtil.velocity(content, data);
	}

	// 全部模板化
	public static String replaceAll(String content) {
		return replaceAll(content, null, null);
	}

	public static String replaceAll(String content, MapValue data) {
		return replaceAll(content, null, data);
	}

	public static String replaceAll(String content, Responsor responsor) {
		return replaceAll(content, responsor, null);
	}

	public static String replaceAll(String content, Responsor responsor, MapValue data) {
		// 先收集全部数据，最后只解析一次，已插入的值不会再被当作模板解析
		if (data == null) {
			data = new MapValue();
		}
		replaceSystem(null, data);
		data.putAll(data.getMapValue("sys"));
		replaceHost(null, data);
		if (responsor != null) {
			replaceRequest(null, responsor, data);
		}
		return render(content, data);
	}

	// 系统常量模板化
	public static String replaceSystem(String content) {
		return replaceSystem(content, null);
	}

	public static String replaceSystem(String content, MapValue data) {
		if (data == null) {
			data = new MapValue();
		}
		MapValue map = new MapValue();
		map.put("id", WebConfig.getId());
		map.put("name", WebConfig.getName());
		map.put("appCode", WebConfig.getAppCode());
		map.put("version", WebConfig.getVersion());
		map.put("mode", WebConfig.getMode());
		map.put("defaultFactory", WebConfig.getDefaultFactory());
		map.put("systemPath", WebConfig.getSystemPath());
		data.put("sys", map);
		return render(content, map);
	}

	// hosts模板化
	public static String replaceHost(String content) {
		return replaceHost(content, null, null);
	}

	public static String replaceHost(String content, MapValue data) {
		return replaceHost(content, null, data);
	}

	public static String replaceHost(String content, HttpServletRequest request) {
		return replaceHost(content, request, null);
	}

	public static String replaceHost(String content, HttpServletRequest request, MapValue data) {
		if (data == null) {
			data = new MapValue();
		}
		WebHosts hosts = new WebHosts(request);
		// host数据映射
		String requestHost = hosts.getRequestHost();
		data.put("requestScheme", hosts.getRequestScheme());
		data.put("requestHost", requestHost);
		data.put("requestPort", hosts.getRequestPort());
		data.put("requestContextPath", hosts.getRequestContextPath());
		data.put("requestDomain", hosts.getRequestDomain());
		// 多种属性值数据映射
		List<WebHostStruct> list = hosts.getHosts();
		for (WebHostStruct item : list) {
			if (item.isEnabled()) {
				String id = item.getId();
				data.put(id + "Scheme", hosts.getScheme(id, requestHost));
				data.put(id + "Host", hosts.getHost(id, requestHost));
				data.put(id + "Port", hosts.getPort(id, requestHost));
				data.put(id + "ContextPath", hosts.getContextPath(id, requestHost));
				data.put(id + "Domain", hosts.getDomain(id, requestHost));
				data.put(id + "LanScheme", hosts.getLanScheme(id));
				data.put(id + "LanHost", hosts.getLanHost(id));
				data.put(id + "LanPort", hosts.getLanPort(id));
				data.put(id + "LanContextPath", hosts.getLanContextPath(id));
				data.put(id + "LanDomain", hosts.getLanDomain(id));
				data.put(id + "WanScheme", hosts.getWanScheme(id));
				data.put(id + "WanHost", hosts.getWanHost(id));
				data.put(id + "WanPort", hosts.getWanPort(id));
				data.put(id + "WanContextPath", hosts.getWanContextPath(id));
				data.put(id + "WanDomain", hosts.getWanDomain(id));
			}
		}
		// 整体hosts
		data.put("Hosts", hosts);
		return render(content, data);
	}

	// request模板化
	public static String replaceRequest(String content, Responsor responsor) {
		return replaceRequest(content, responsor, null);
	}

	public static String replaceRequest(String content, Responsor responsor, MapValue data) {
		if (data == null) {
			data = new MapValue();
		}
		// request数据映射
		data.put("isAdmin", responsor.isAdmin());
		data.put("isSysadmin", responsor.isSysadmin());
		data.put("isLogin", responsor.isLogin());
		data.put("userId", responsor.getUserId());
		data.put("username", responsor.getUsername());
		data.put("nickname", responsor.getNickname());
		data.put("token", responsor.getAndUpdateToken());

		HttpServletRequest request = responsor.getRequest();
		String url = request.getRequestURL().toString();
		String queryString = request.getQueryString();
		String fullUrl = url + (StringUtil.isEmpty(queryString) ? "" : ("?" + queryString));
		data.put("url", url);
		data.put("fullUrl", fullUrl);
		try {
			data.put("encodedUrl", URLEncoder.encode(url, "UTF-8"));
			data.put("encodedFullUrl", URLEncoder.encode(fullUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		// 参数映射
		MapValue params = new MapValue();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			params.put(name, responsor.getStringParam(name));
		}
		data.put("params", params);

		return render(content, data);
	}

}
