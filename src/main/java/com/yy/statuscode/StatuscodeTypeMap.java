/*
 * Typed form of StatuscodeMap that reuses its parsing and JSON output, converting the untyped
 * result to T with fastjson. Failures parsed from text keep code 0 and carry the raw text as
 * description.
 */
package com.yy.statuscode;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

/**
 * 带结果类型的状态码结果，JSON 与 StatuscodeMap 相同
 */
public class StatuscodeTypeMap<T> {
	private int code;
	private String description;
	private T result;

	/**
	 * 结果不为 null 时状态码为 1，否则为 0
	 */
	public static <T> StatuscodeTypeMap<T> instance(T result) {
		return instance(result != null ? 1 : 0, result);
	}

	public static <T> StatuscodeTypeMap<T> instance(int code, T result) {
		StatuscodeTypeMap<T> sm = new StatuscodeTypeMap<T>();
		sm.setCode(code);
		sm.setResult(result);
		return sm;
	}

	public static <T> StatuscodeTypeMap<T> success(T result) {
		return instance(1, result);
	}

	public static <T> StatuscodeTypeMap<T> faild(String description) {
		StatuscodeTypeMap<T> sm = new StatuscodeTypeMap<T>();
		// Code is left at 0 and result at null; parse and parseArray then overwrite the code.
		sm.setDescription(description);
		return sm;
	}

	public static <T> StatuscodeTypeMap<T> parse(String json, Class<T> clazz) {
		StatuscodeMap map = StatuscodeMap.parse(json);
		StatuscodeTypeMap<T> sm = faild(map.getDescription());
		sm.setCode(map.getCode());
		// TypeUtils.cast turns the parsed JSON value, such as a JSONObject, into an instance of
		// clazz.
		sm.setResult(TypeUtils.cast(map.getResult(), clazz, ParserConfig.getGlobalInstance()));
		return sm;
	}

	public static <T> StatuscodeTypeMap<List<T>> parseArray(String json, Class<T> clazz) {
		StatuscodeMap map = StatuscodeMap.parse(json);
		StatuscodeTypeMap<List<T>> sm = faild(map.getDescription());
		sm.setCode(map.getCode());
		// Only a JSON array result is converted, by re-serializing it and parsing it as a list of
		// clazz; any other result leaves null.
		if (map.getResult() instanceof JSONArray) {
			sm.setResult(JSON.parseArray(((JSONArray) map.getResult()).toJSONString(), clazz));
		}
		return sm;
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

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public StatuscodeMap toStatuscodeMap() {
		// T erases to Object here, so the overload taking Object is chosen and a String result
		// stays the result instead of becoming the description.
		StatuscodeMap sm = StatuscodeMap.instance(code, result);
		sm.setDescription(description);
		return sm;
	}

	public String toJson() {
		return toStatuscodeMap().toJson();
	}
}
