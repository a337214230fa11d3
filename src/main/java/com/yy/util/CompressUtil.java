package com.yy.util;

import com.yy.web.config.WebConfig;

/**
 * 简单的 js、css 压缩：去除行首缩进和空行，css 还去除注释和多余空白；配置 assetsCompress 为 0 时不压缩
 */
public class CompressUtil implements CompressInterface {
	private static final CompressInterface compressor = new CompressUtil();

	public static CompressInterface getCompressor() {
		return compressor;
	}

	private static boolean enabled(String content) {
		return content != null && WebConfig.getAssetsCompress() != 0;
	}

	private static String trimLines(String content) {
		return content.replaceAll("(?m)^[ \t]+", "").replaceAll("[ \t]+(\r?\n)", "$1").replaceAll("(\r?\n){2,}", "$1");
	}

	public String compressJs(String content) {
		return enabled(content) ? trimLines(content) : content;
	}

	public String compressCss(String content) {
		if (!enabled(content)) {
			return content;
		}
		return trimLines(content.replaceAll("(?s)/\\*.*?\\*/", "")).replaceAll("\\s*([{};:,>])\\s*", "$1").trim();
	}
}
