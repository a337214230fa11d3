package com.yy.web.webapi.visit;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.HttpUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.webapi.dbconfig.DBConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitWhite {
	private static List<String> whiteList;
	private static Date lastDatetime;

	public synchronized static List<String> getWhiteList(){
		if(whiteList==null){
			whiteList=getWhiteListFromServerHost();
			lastDatetime=new Date();
		}
		return whiteList;
	}
	public synchronized static void setWhiteList(List<String> list) {
		whiteList=list;
		lastDatetime=new Date();
	}
	
	public static List<String> getWhiteListFromServerHost(){
		List<String> list=new ArrayList<>();
		try {
			if(DBConfig.getValueAsBoolean("token.whiteList.formServerHosts")) {
				String url=DBConfig.getValue("serverDomain.yiyuen-center")+"api/host/getAll";
				Logger.log("getWhiteListFromServerHost from "+url);
				StatuscodeMap sm=HttpUtil.get(url).toStatuscodeMap();
				if(sm!=null && sm.getCode()==1) {
					MapValue map=sm.getResultAsMap();
					if(map!=null) {
						for(String key:map.keySet()) {
							MapValue host=map.getMapValue(key);
							if(host!=null) {
								String ip=host.getString("ip");
								if(!StringUtil.isEmpty(ip))list.add(ip);
							}
						}
						return list;
					}
				}
			}
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		return list;
	}

	public static boolean isWhite(String ip) {
		if(getWhiteList().indexOf(ip)!=-1)
			return true;
		return false;
	}

	public static Date getLastDatetime() {
		return lastDatetime;
	}

}
