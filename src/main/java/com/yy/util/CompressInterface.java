package com.yy.util;

/**
 * js、css 压缩
 */
public interface CompressInterface {
	String compressJs(String content);

	String compressCss(String content);
}
