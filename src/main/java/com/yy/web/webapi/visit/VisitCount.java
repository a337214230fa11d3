package com.yy.web.webapi.visit;

import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.response.Responsor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ApiClass(path = "base/visitCount")
public class VisitCount extends Responsor {

	public VisitCount(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	private static long todayCount = 0;
	private static Map<String, Long> todayPathCount = new HashMap<String, Long>();
	private static Map<String, Long> todayIpCount = new HashMap<String, Long>();
	private static Map<String, Long> todayUserAgentCount = new HashMap<String, Long>();
	
	private static long yesterdayCount = 0;
	private static Map<String, Long> yesterdayPathCount = new HashMap<String, Long>();
	private static Map<String, Long> yesterdayIpCount = new HashMap<String, Long>();
	private static Map<String, Long> yesterdayUserAgentCount = new HashMap<String, Long>();

	private static int day;
	@ApiAction
	public StatuscodeMap today() {
		MapValue result = new MapValue();
		// 拷贝一份，输出时不受同时计数的影响
		synchronized (VisitCount.class) {
			result.put("count", todayCount);
			result.put("pathCount", new HashMap<String, Long>(todayPathCount));
			result.put("ipCount", new HashMap<String, Long>(todayIpCount));
			result.put("userAgentCount", new HashMap<String, Long>(todayUserAgentCount));
		}

		StatuscodeMap sm = new StatuscodeMap();
		sm.setCode(1);
		sm.setResult(result);
		return sm;
	}
	@ApiAction
	public StatuscodeMap yesterday() {
		MapValue result = new MapValue();
		synchronized (VisitCount.class) {
			result.put("count", yesterdayCount);
			result.put("pathCount", yesterdayPathCount);
			result.put("ipCount", yesterdayIpCount);
			result.put("userAgentCount", yesterdayUserAgentCount);
		}
		
		StatuscodeMap sm = new StatuscodeMap();
		sm.setCode(1);
		sm.setResult(result);
		return sm;
	}
	
	public static synchronized void visit(HttpServletRequest request) {
		String realIp = request.getHeader("X-Real-IP");
		String forwarded = request.getHeader("X-Forwarded-For");
		String ip = !StringUtil.isEmpty(realIp) ? realIp : (!StringUtil.isEmpty(forwarded) ? forwarded : request.getRemoteAddr());
		
		String userAgent = request.getHeader("User-Agent");
		
		String uri = request.getRequestURI();
		uri = StringUtil.unEmpty(uri, "/").trim();
		if (uri.startsWith("/")) {
			uri = uri.substring(1);
		}
		String path = (uri.equals("/")) ? "/" : uri.split("/")[0];
		
		// on a new day, today's counters become yesterday's and counting restarts
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (today != day) {
			day = today;
			
			yesterdayCount = todayCount;
			yesterdayPathCount = todayPathCount;
			yesterdayIpCount = todayIpCount;
			yesterdayUserAgentCount = todayUserAgentCount;
			
			todayCount = 0;
			todayPathCount = new HashMap<String, Long>();
			todayIpCount = new HashMap<String, Long>();
			todayUserAgentCount = new HashMap<String, Long>();
		}
		todayCount++;
		Long pathCount = todayPathCount.get(path);
		if (pathCount == null) {
			pathCount = 0L;
		}
		pathCount++;
		todayPathCount.put(path, pathCount);
		Long ipCount = todayIpCount.get(ip);
		if (ipCount == null) {
			ipCount = 0L;
		}
		ipCount++;
		todayIpCount.put(ip, ipCount);
		Long userAgentCount = todayUserAgentCount.get(userAgent);
		if (userAgentCount == null) {
			userAgentCount = 0L;
		}
		userAgentCount++;
		todayUserAgentCount.put(userAgent, userAgentCount);
	}

}
