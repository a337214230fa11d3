package com.yy.web.filereader;

import com.yy.web.config.WebConfig;

/**
 * 上传文件读取类
 */
public class UploadFileReader extends FileReaderBase {
	/** 默认路径，<code>"upload"</code> */
	public static final String DEFAULT_PATH = "upload";

	private static String root = WebConfig.getSystemPath() + DEFAULT_PATH + "/";

	public UploadFileReader(String factoryKey) {
		super(factoryKey);
		this.setDir(root);
	}

	public static String getRoot() {
		return root;
	}

	public static void setRoot(String root) {
		UploadFileReader.root = WebConfig.formatDirRelativePath(root);
	}

	public byte[] readUriFile(String uri) {
		return this.read(uri);
	}

	public String readUriFileString(String uri) {
		return this.toString(this.readUriFile(uri));
	}
}
