package com.yy.web.filereader;

import com.yy.web.config.WebConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Page文件读取类
 */
public class PageFileReader extends FileReaderBase {
	/** 默认路径，<code>"page"</code> */
	public static final String DEFAULT_PATH = "page";

	private static String root = WebConfig.getSystemPath() + DEFAULT_PATH + "/";

	/** 缓存数据 */
	private static Map<String, Map<String, File>> configs = Collections.synchronizedMap(new HashMap<String, Map<String, File>>());

	public PageFileReader(String factoryKey) {
		super(factoryKey);
		this.setDir(root);
		this.setFactoriesPath(WebConfig.formatDirRelativePath(root + FACTORIES_PATH + "/"));
		this.setVersionsPath(WebConfig.formatDirRelativePath(root + VERSIONS_PATH + "/"));
	}

	public static String getRoot() {
		return root;
	}

	public static void setRoot(String root) {
		PageFileReader.root = WebConfig.formatDirRelativePath(root);
	}

	/**
	 * 获取一个页面文件，非开发模式下缓存
	 * @param file 文件路径
	 * @return 文件，不存在时返回null
	 */
	public File getPageFile(String file) {
		if (WebConfig.isDevMode()) {
			return this.getFile(file);
		} else {
			String factoryKey = this.getFactoryKey();
			Map<String, File> factoryList = configs.get(factoryKey);
			File pageFile = null;
			if (factoryList != null) {
				pageFile = factoryList.get(file);
			} else {
				factoryList = Collections.synchronizedMap(new HashMap<String, File>());
				configs.put(factoryKey, factoryList);
			}

			if (pageFile == null) {
				pageFile = this.getFile(file);
				factoryList.put(file, pageFile);
			}

			return pageFile;
		}
	}

	/**
	 * 获取页面内容
	 * @param file 文件路径
	 * @return 文件内容
	 */
	public String getHtml(String file) {
		File pageFile = this.getPageFile(file);
		if (pageFile != null) {
			return this.readAsString(pageFile);
		}

		return null;
	}
}
