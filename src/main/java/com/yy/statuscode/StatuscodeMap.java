/*
 * Status result made of an int code, an optional description and an arbitrary result, converted to
 * and from JSON with short keys through fastjson. Factories use code 1 for success with a result
 * and code 0 for failure with a description. The getResultAs methods turn the result into bytes,
 * text, a list or a MapValue depending on the type it actually holds.
 */
package com.yy.statuscode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.util.MapValue;

/**
 * 状态码结果，JSON 为 {c: 状态码, d: 描述, r: 结果}
 */
public class StatuscodeMap {
	public static final String CODE = "c";
	public static final String DESCRIPTION = "d";
	public static final String RESULT = "r";

	private int code;
	private String description;
	private Object result;

	public static StatuscodeMap instance(int code) {
		StatuscodeMap sm = new StatuscodeMap();
		sm.setCode(code);
		return sm;
	}

	/**
	 * Passing a String as the second argument picks this overload, so instance(1, "ok") sets the
	 * description, not the result.
	 */
	public static StatuscodeMap instance(int code, String description) {
		StatuscodeMap sm = instance(code);
		sm.setDescription(description);
		return sm;
	}

	public static StatuscodeMap instance(int code, Object result) {
		StatuscodeMap sm = instance(code);
		sm.setResult(result);
		return sm;
	}

	public static StatuscodeMap instance(Object result) {
		return instance(1, result);
	}

	public static StatuscodeMap faild(String description) {
		return instance(0, description);
	}

	/**
	 * 解析 JSON 字符串，不是状态码 JSON 时返回失败状态
	 * @param json JSON 字符串
	 * @return 状态码结果
	 */
	public static StatuscodeMap parse(String json) {
		try {
			JSONObject obj = JSON.parseObject(json);
			// A missing code reads as 0 and a missing description as null.
			StatuscodeMap sm = instance(obj.getIntValue(CODE), obj.getString(DESCRIPTION));
			sm.setResult(obj.get(RESULT));
			return sm;
		} catch (Exception e) {
			// Any parse or read error yields code 0 with the raw input text as description.
			return faild(json);
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public byte[] getResultAsByte() {
		if (result instanceof byte[]) {
			// The same array is returned, not a copy.
			return (byte[]) result;
		}
		String str = getResultAsString();
		return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
	}

	public String getResultAsString() {
		if (result == null || result instanceof String) {
			return (String) result;
		}
		if (result instanceof byte[]) {
			return new String((byte[]) result, StandardCharsets.UTF_8);
		}
		// Other values are serialized, so an Integer 5 gives "5" and a map gives JSON object text.
		return JSON.toJSONString(result);
	}

	public List<MapValue> getResultAsList() {
		if (result == null) {
			return null;
		}
		Object list = result instanceof String ? JSON.parseArray((String) result) : JSON.toJSON(result);
		// A result that is not an array yields null rather than an empty list.
		if (!(list instanceof List)) {
			return null;
		}
		List<MapValue> values = new ArrayList<MapValue>();
		for (Object item : (List<?>) list) {
			values.add(MapValue.as(item));
		}
		return values;
	}

	public MapValue getResultAsMap() {
		return MapValue.as(result instanceof byte[] ? getResultAsString() : result);
	}

	public MapValue toMap() {
		MapValue map = new MapValue();
		map.put(CODE, code);
		// The description key is left out when null, while the result key is always put.
		if (description != null) {
			map.put(DESCRIPTION, description);
		}
		map.put(RESULT, result);
		return map;
	}

	public String toJson() {
		return JSON.toJSONString(toMap());
	}

	@Override
	public String toString() {
		return toJson();
	}
}
