package com.yy.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 键值对象，可直接转为 JSON
 */
public class MapValue extends JSONObject {
	private static final long serialVersionUID = 1L;

	public MapValue() {
		super(true);
	}

	public MapValue(Map<String, Object> map) {
		super(map);
	}

	/**
	 * 把 Map、JSON 字符串或 bean 转为 MapValue，无法转换时返回 null
	 * @param data 数据
	 * @return MapValue
	 */
	@SuppressWarnings("unchecked")
	public static MapValue as(Object data) {
		if (data == null) {
			return null;
		}
		if (data instanceof MapValue) {
			return (MapValue) data;
		}
		if (data instanceof Map) {
			MapValue map = new MapValue();
			map.putAll((Map<String, Object>) data);
			return map;
		}
		if (data instanceof String) {
			if (StringUtil.isEmpty(((String) data).trim())) {
				return null;
			}
			try {
				return JSON.parseObject((String) data, MapValue.class);
			} catch (Exception e) {
				return null;
			}
		}
		Object json = JSON.toJSON(data);
		return json instanceof Map ? as(json) : null;
	}

	public static <T> T asObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public MapValue getMapValue(String key) {
		return as(get(key));
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}
}
