package com.yy.web.filereader;

import com.yy.util.CompressInterface;
import com.yy.util.CompressUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

/**
 * 静态资源文件读取类，assets
 * 比如：*.css、*.js
 */
public class AssetsFileReader extends FileReaderBase {
	/** 默认路径，<code>"assets"</code> */
	public static final String DEFAULT_PATH = "assets";

	private static String root = WebConfig.getSystemPath() + DEFAULT_PATH + "/";

	public AssetsFileReader(String factoryKey) {
		super(factoryKey);
		this.setDir(root);
		this.setFactoriesPath(WebConfig.formatDirRelativePath(root + FACTORIES_PATH + "/"));
		this.setVersionsPath(WebConfig.formatDirRelativePath(root + VERSIONS_PATH + "/"));
	}

	public static String getRoot() {
		return root;
	}

	public static void setRoot(String root) {
		AssetsFileReader.root = WebConfig.formatDirRelativePath(root);
	}

	/**
	 * 压缩地址对应的文件内容为字符串
	 * @param uri 地址
	 * @return 压缩文件内容
	 */
	private String compress(String uri) {
		String lowerUri = uri.toLowerCase();
		String content = this.toString(this.read(uri));
		CompressInterface compressor = CompressUtil.getCompressor();
		if (lowerUri.endsWith(".js")) {
			content = compressor.compressJs(content);
		} else if (lowerUri.endsWith(".css")) {
			content = compressor.compressCss(content);
		}

		return content;
	}

	/**
	 * 读取一个文件到一个字节数组中
	 * @param uri 文件路径
	 * @return 若文件读取失败，返回 null
	 */
	public byte[] readUriFile(String uri) {
		String lowerUri = uri.toLowerCase();
		if (lowerUri.endsWith(".js") || lowerUri.endsWith(".css")) {
			String content = this.compress(uri);
			return content == null ? null : StringUtil.getBytes(content);
		}

		return this.read(uri);
	}

	/**
	 * 读取一个字符串
	 * @param uri 文件路径
	 * @return 读取失败，返回null
	 */
	public String readUriFileString(String uri) {
		return this.compress(uri);
	}
}
