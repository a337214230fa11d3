package com.yy.web.filereader;

import com.yy.database.DatabaseSql;
import com.yy.util.MapUtil;
import com.yy.web.config.WebConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sql文件读取类
 */
public class SqlFileReader extends FileReaderBase {
	/** 默认路径，<code>"sql"</code> */
	public static final String DEFAULT_PATH = "sql";

	/** 默认扩展名，<code>"xml"</code> */
	private static final String EXT = "xml";

	private static String root = WebConfig.getWebInfPath() + DEFAULT_PATH + "/";

	/** 缓存数据 */
	private static Map<String, Map<String, String>> configs = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	public SqlFileReader(String factoryKey) {
		super(factoryKey);
		this.setDir(root);
		this.setFactoriesPath(WebConfig.formatDirRelativePath(root + FACTORIES_PATH + "/"));
		this.setVersionsPath(WebConfig.formatDirRelativePath(root + VERSIONS_PATH + "/"));
	}

	public static String getRoot() {
		return root;
	}

	public static void setRoot(String root) {
		SqlFileReader.root = WebConfig.formatDirRelativePath(root);
	}

	/**
	 * 获取一个版本的所有SQL配置
	 * @param version 服务版本号
	 * @return 配置参数
	 */
	public Map<String, String> getTheVersionConfigs(String version) {
		Map<String, String> configs = new HashMap<String, String>();
		File[] files = this.getTheVersionAllFiles(version, EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, DatabaseSql.read(file));
		}

		return configs;
	}

	/**
	 * 获取工厂的所有SQL配置
	 * @param factoryKey 工厂Key
	 * @return 配置参数
	 */
	public Map<String, String> getTheFactoryConfigs(String factoryKey) {
		Map<String, String> configs = new HashMap<String, String>();
		File[] files = this.getTheFactoryAllFiles(factoryKey, EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, DatabaseSql.read(file));
		}

		return configs;
	}

	/**
	 * 获取配置根目录的所有SQL配置
	 * @return 配置参数
	 */
	public Map<String, String> getRootConfigs() {
		Map<String, String> configs = new HashMap<String, String>();
		File[] files = this.getDirAllFiles(new File(getRoot()), EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, DatabaseSql.read(file));
		}

		return configs;
	}

	/**
	 * 获取所有SQL配置
	 * @return 配置参数
	 */
	public Map<String, String> getAllConfigs() {
		Map<String, String> configs = new HashMap<String, String>();
		if (!WebConfig.isRouteDisabled()) {
			String factoryKey = this.getFactoryKey();
			String[] versionsChain = WebConfig.getVersionsChain(factoryKey);
			for (String version : versionsChain) {
				configs = MapUtil.merge(configs, this.getTheVersionConfigs(version));
			}

			configs = MapUtil.merge(configs, this.getTheFactoryConfigs(factoryKey));
		} else {
			configs = this.getRootConfigs();
		}

		return configs;
	}

	/**
	 * 初始化配置参数
	 * @return 配置参数
	 */
	protected Map<String, String> initConfigs() {
		String factoryKey = this.getFactoryKey();
		Map<String, String> factoryConfigs = this.getAllConfigs();
		configs.put(factoryKey, factoryConfigs);
		return factoryConfigs;
	}

	/**
	 * 获取所有SQL配置
	 * @return 配置参数
	 */
	public Map<String, String> getConfigs() {
		if (WebConfig.isDevMode()) {
			return this.initConfigs();
		} else {
			Map<String, String> factoryList = configs.get(this.getFactoryKey());
			if (factoryList != null) {
				return factoryList;
			}

			return this.initConfigs();
		}
	}

	/**
	 * 获取一条SQL
	 * @param id SQL ID
	 * @return SQL，不存在时返回null
	 */
	public String getSql(String id) {
		return this.getConfigs().get(id);
	}
}
