/*
 * Stand-in for the sign-in service's visit API (base/visit/info, base/visit/switchFactory), which yy-core asks
 * on every request and which is not part of this project. The signed-in users it knows are read from users.json
 * beside this file (token to user); an unknown or empty token is a visitor with userId 0.
 */
package com.yy.stubs.visit;

import com.alibaba.fastjson.JSON;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.web.WebSite;
import com.yy.web.config.WebConfig;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ApiClass(path = "base/visit")
public class VisitApi extends Responsor {
	/** the factory each token switched to */
	private static Map<String, String> factories = new ConcurrentHashMap<String, String>();

	public VisitApi(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	static MapValue read(String file) {
		try (InputStream in = VisitApi.class.getResourceAsStream(file); Scanner scanner = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(scanner.useDelimiter("\\A").next(), MapValue.class);
		} catch (IOException e) {
			return new MapValue();
		}
	}

	@ApiAction
	public StatuscodeMap info() {
		String token = getStringParam("token");
		MapValue user = read("users.json").getMapValue(token);
		MapValue visitor = new MapValue();
		visitor.put("factoryKey", WebConfig.getDefaultFactory());
		visitor.put("language", WebSite.DEFAULT_LANGUAGE);
		visitor.put("userId", 0);
		visitor.put("username", "");
		visitor.put("nickname", "");
		if (user != null) {
			visitor.putAll(user);
		}
		if (factories.containsKey(token)) {
			visitor.put("factoryKey", factories.get(token));
		}
		visitor.put("token", token);
		return StatuscodeMap.instance(visitor);
	}

	@ApiAction
	public StatuscodeMap switchFactory() {
		String factoryKey = getStringParam("factoryKey");
		if (WebConfig.getFactoryInfo(factoryKey) == null) {
			return StatuscodeMap.instance(0, "no factory " + factoryKey);
		}
		factories.put(getStringParam("token"), factoryKey);
		return StatuscodeMap.instance(1);
	}
}
