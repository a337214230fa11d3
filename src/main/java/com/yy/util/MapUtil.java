package com.yy.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {
	/**
	 * 复制一个 MapValue，null 时返回空的 MapValue
	 */
	public static MapValue clone(MapValue map) {
		MapValue result = new MapValue();
		if (map != null) {
			result.putAll(map);
		}
		return result;
	}

	public static Map<String, String> clone(Map<String, String> map) {
		Map<String, String> result = new HashMap<String, String>();
		if (map != null) {
			result.putAll(map);
		}
		return result;
	}

	/**
	 * 合并两个 MapValue，相同的键以 b 为准
	 */
	public static MapValue merge(MapValue a, MapValue b) {
		MapValue result = clone(a);
		if (b != null) {
			result.putAll(b);
		}
		return result;
	}

	public static Map<String, String> merge(Map<String, String> a, Map<String, String> b) {
		Map<String, String> result = clone(a);
		if (b != null) {
			result.putAll(b);
		}
		return result;
	}

	/**
	 * 只保留白名单中的键，白名单为空时不过滤
	 */
	public static MapValue onlyWhite(MapValue map, String[] whiteKeys) {
		if (map == null || whiteKeys == null || whiteKeys.length == 0) {
			return map;
		}
		List<String> keys = Arrays.asList(whiteKeys);
		MapValue result = new MapValue();
		for (String key : map.keySet()) {
			if (keys.contains(key)) {
				result.put(key, map.get(key));
			}
		}
		return result;
	}

	/**
	 * 去掉黑名单中的键，黑名单为空时不过滤
	 */
	public static MapValue noBlack(MapValue map, String[] blackKeys) {
		if (map == null || blackKeys == null || blackKeys.length == 0) {
			return map;
		}
		MapValue result = clone(map);
		for (String key : blackKeys) {
			result.remove(key);
		}
		return result;
	}
}
