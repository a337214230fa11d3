package com.yy.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {
	public static String join(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
		return sb.toString();
	}

	public static String join(String[] values) {
		return join(values, ",");
	}

	public static String join(String[] values, String separator) {
		return values == null ? "" : String.join(separator, values);
	}

	public static String join(List<String> values, String separator) {
		return values == null ? "" : String.join(separator, values);
	}

	/**
	 * 把逗号分隔的字符串转为 int 数组，空项跳过
	 * @param str 字符串
	 * @return int 数组
	 */
	public static int[] splitToInt(String str) {
		List<Integer> list = new ArrayList<Integer>();
		for (String item : StringUtil.unNull(str).split(",")) {
			item = item.trim();
			if (!StringUtil.isEmpty(item)) {
				list.add(NumberUtil.parseInt(item));
			}
		}
		int[] values = new int[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = list.get(i);
		}
		return values;
	}
}
