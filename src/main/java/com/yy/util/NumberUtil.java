package com.yy.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {
	/**
	 * 在min到max之间随机产生整型数据，负数取绝对值
	 *
	 * @param min
	 *            下限
	 * @param max
	 *            上限
	 * @return 返回随机产生的数字
	 */
	public static int getRandom(int min, int max) {
		if (min < 0) {
			min = Math.abs(min);
		}
		if (max < 0) {
			max = Math.abs(max);
		}
		if (min > max) {
			int m = max;
			max = min;
			min = m;
		}
		Random r = new Random();
		return r.nextInt((max - min + 1)) + min;
	}

	/**
	 * 获取随机数，整数部分前面补0
	 *
	 * @param min
	 * @param max
	 * @param isFixed
	 *            未使用
	 * @return
	 */
	public static String getRandom(int min, int max, boolean isFixed) {
		int number = NumberUtil.getRandom(min, max);
		int length = String.valueOf(max).length();
		String r = "";
		for (int i = 1; i < length; i++) {
			if (number < Math.pow(10, i)) {
				for (int j = length - i; j > 0; j--) {
					r += "0";
				}
				r += number;
				return r;
			}
		}
		return number + "";
	}

	/**
	 * 隐藏整数个数字，位数长度不够补零，按位数长度去除
	 *
	 * @param number
	 *            需要处理的整数
	 * @param length
	 *            指定尾数长度
	 * @return 返回字符串
	 */
	public static String intFixed(int number, int length) {
		String fixedLength = String.valueOf((long) Math.pow(10, length)).substring(0, length);
		if (number == 0) {
			return fixedLength.replace("1", "0");
		}
		number = Math.abs(number);
		long length_ = Long.parseLong(fixedLength);
		String number_ = "";
		fixedLength = null;
		if (number > length_ * 10) {
			return String.valueOf(number).substring(0, length);
		}
		while (number < length_) {
			number_ += "0";
			length_ /= 10;
		}
		if (number_.length() > length) {
			number_ = number_.substring(0, length);
		} else {
			number_ += number;
		}
		return number_;
	}

	/**
	 * 格式化小数
	 *
	 * @param number
	 *            数字
	 * @param size
	 *            精确到几位
	 * @return 格式化后的数字
	 */
	public static String decimalFixed(Object number, int size) {
		if (number == null) {
			number = 0;
		}
		return new BigDecimal(number.toString()).setScale(size, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 大数转汉字：对传入的数字转换进行处理，得到万、亿单位的格式
	 *
	 * @param num
	 *            传入参数
	 *
	 * @return 返回转换后结果
	 */
	public static String numTransferred(int num) {
		float numFl = num;
		String[] unit = { "", "万", "亿" };
		int index = 0;
		float STEP = 10000; // 换算基数
		while (numFl > STEP) {
			numFl = numFl / STEP;
			index++;
		}
		numFl = Math.round(numFl * 100) / 100f; // 保留两位小数
		String numStr = numFl + "";
		if (numFl == (int) numFl) {
			numStr = (int) numFl + "";
		}
		numStr += unit[index];
		return numStr;
	}

	/**
	 * 将字节数转换为带单位的格式
	 *
	 * @param bytes
	 *            字节数
	 * @return 返回传入参数的字节格式
	 */
	public static String byteTransferred(long bytes) {
		double bytesFloat = bytes;
		String[] unit = { "B", "KB", "MB", "GB", "TB" };
		double UNIT = 1024; // 换算基数
		int index = 0;
		while (bytesFloat > UNIT) {
			bytesFloat = bytesFloat / UNIT;
			index++;
		}
		bytesFloat = Math.ceil(bytesFloat * 100) / 100;
		String numStr = bytesFloat + unit[index];
		return numStr;
	}

	/**
	 * 处理字节格式：根据传入参数 ，返回原数字
	 *
	 * @param str
	 *            字符串
	 * @return 处理后的字符串
	 */
	public static long byteTransferredBack(String str) {
		if (StringUtil.isEmpty(str)) {
			return 0;
		}
		str = str.toUpperCase();
		String[] unit = { "B", "KB", "MB", "GB", "TB" };
		double UNIT = 1024; // 换算基数
		boolean find = false;
		double bytes = 1;
		for (int i = 1, l = unit.length; i < l; i++) {
			String u = unit[i];
			if (str.endsWith(u)) {
				bytes = parseDouble(str.replace(u, "")) * Math.pow(UNIT, i);
				find = true;
				break;
			}
		}
		if (!find) {
			bytes = parseDouble(str.replace(unit[0], ""));
		}
		return (long) bytes;
	}

	/**
	 * 根据相应的单位转换成以分为单位的整型，四舍五入
	 *
	 * @param price
	 *            传入参数
	 * @param unitScale
	 *            传入单位转换值
	 * @return 返回整型
	 */
	public static int inUnit(double price, int unitScale) {
		return (int) Math.round(price * unitScale);
	}

	/**
	 * 根据单位换算后转换为小数，并保留两位小数
	 *
	 * @param price
	 *            传入参数
	 * @param unitScale
	 *            传入单位转换值
	 * @return 返回字符串
	 */
	public static String outUnit(double price, int unitScale) {
		double result = price / unitScale;
		int resultInt = (int) result;
		if (result == resultInt) {
			return resultInt + "";
		}
		return Math.round(result * 100) / 100.0 + "";
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的字符串
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static Number parseNumber(String value) {
		try {
			return NumberFormat.getInstance().parse(value);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 转换对象为数字
	 *
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static Number parseNumber(Object value) {
		return parseNumber(StringUtil.unNull(value));
	}

	/**
	 * 转换字符串为数字。通过正则表达式从字符串中获取第一段数字内容，然后调用 parseNumber() 解析为数字。
	 * 
	 * 例如123有人,解析结果为123
	 * 
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static Number parseNumberByRegexp(Object value) {
		Pattern pattern = Pattern.compile("[^0-9\\.]*([0-9\\.]*)");
		Matcher matcher = pattern.matcher(StringUtil.unNull(value));
		if (matcher.find()) {
			return parseNumber(matcher.group(1));
		}
		return 0;
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的字符串
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static int parseInt(String value) {
		int intValue = 0;
		try {
			intValue = Integer.parseInt(StringUtil.unNull(value));
		} catch (Exception e) {
		}
		return intValue;
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static int parseInt(Object value) {
		return parseInt(StringUtil.unNull(value));
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的字符串
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static long parseLong(String value) {
		long intValue = 0;
		try {
			intValue = Long.parseLong(StringUtil.unNull(value));
		} catch (Exception e) {
		}
		return intValue;
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static long parseLong(Object value) {
		return parseLong(StringUtil.unNull(value));
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的字符串
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static float parseFloat(String value) {
		float intValue = 0;
		try {
			intValue = Float.parseFloat(StringUtil.unNull(value));
		} catch (Exception e) {
		}
		return intValue;
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static float parseFloat(Object value) {
		return parseFloat(StringUtil.unNull(value));
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的字符串
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static double parseDouble(String value) {
		double intValue = 0;
		try {
			intValue = Double.parseDouble(StringUtil.unNull(value));
		} catch (Exception e) {
		}
		return intValue;
	}

	/**
	 * 转换字符串为数字
	 *
	 * @param value
	 *            需要转换的对象
	 * @return 转换后的数字（如果解析报错，则返回0）
	 */
	public static double parseDouble(Object value) {
		return parseDouble(StringUtil.unNull(value));
	}
}
