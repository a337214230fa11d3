package com.yy.remotedata;

import com.yy.log.Logger;
import com.yy.remotedata.executor.ExecutorSocketClient;
import com.yy.remotedata.promoter.PromoterSocketClient;
import com.yy.remotedata.promoter.PromoterSocketHandler;
import com.yy.remotedata.server.RemoteDataSocketHandler;
import com.yy.remotedata.server.RemoteDataSocketServer;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

public class RemoteData {

	public static void listen() {
		try {
			boolean isServerEnabled = isServerEnabled();
			boolean isExecutorEnabled = isExecutorEnabled();
			boolean isPromoterEnabled = isPromoterEnabled();
			if(isServerEnabled) {
				RemoteDataSocketServer.init(true);
				Thread.sleep(2000);
			}
			if(!isServerEnabled && isExecutorEnabled) {
				ExecutorSocketClient.init(true);
				Thread.sleep(2000);
			}
			if(!isServerEnabled && isPromoterEnabled) {
				PromoterSocketClient.init(true);
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			Logger.printStackTrace(e);
		}
	}

	public static boolean isServerEnabled() {
		return StringUtil.unNull(WebConfig.getConfig("remortData-server-enable")).equals("1");
	}

	public static boolean isExecutorEnabled() {
		return StringUtil.unNull(WebConfig.getConfig("remortData-executor-enable")).equals("1");
	}

	public static boolean isPromoterEnabled() {
		return StringUtil.unNull(WebConfig.getConfig("remortData-promoter-enable")).equals("1");
	}

	public static StatuscodeMap dbSelect(String factoryKey, String db, String sql) {
		if(!isPromoterEnabled()) {
			return notEnabledSm();
		}
		Logger.log("远程数据查询：factoryKey[" + factoryKey + "]dbSource[" + db + "]，" + sql);
		if(isServerEnabled()) {
			return RemoteDataSocketHandler.forward(PromoterSocketHandler.buildDbSelectDataStruct(factoryKey, db, sql));
		} else {
			return PromoterSocketHandler.dbSelect(factoryKey, db, sql);
		}
	}

	public static StatuscodeMap httpRequest(String factoryKey, String url) {
		if(!isPromoterEnabled()) {
			return notEnabledSm();
		}
		Logger.log("远程HTTP请求：factoryKey[" + factoryKey + "]url[" + url + "]");
		if(isServerEnabled()) {
			return RemoteDataSocketHandler.forward(PromoterSocketHandler.buildHttpRequestDataStruct(factoryKey, url));
		}
		return PromoterSocketHandler.httpRequest(factoryKey, url);
	}

	private static StatuscodeMap notEnabledSm() {
		StatuscodeMap sm = new StatuscodeMap();
		sm.setDescription("PromoterSocketClient服务未启用");
		return sm;
	}

}
