package com.yy.streamdata.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.util.StringUtil;

/**
 * 通信数据结构 { "action": "xxx", "data": XXX }
 * 
 * 
 */
public class StreamData {

	public static StreamDataStruct parse(String data) {
		JSONObject obj = JSON.parseObject(data);
		if (obj != null) {
			StreamDataStruct streamData = new StreamDataStruct();
			streamData.setAction(StringUtil.unNull(obj.get("action")));
			streamData.setData(obj.get("data"));

			return streamData;
		}

		return null;
	}

	public static StreamDataStruct build(String action, Object data) {
		StreamDataStruct streamData = new StreamDataStruct();
		streamData.setAction(action);
		streamData.setData(data);

		return streamData;
	}
}
