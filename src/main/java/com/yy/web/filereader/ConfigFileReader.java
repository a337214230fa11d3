package com.yy.web.filereader;

import com.yy.util.MapUtil;
import com.yy.util.MapValue;
import com.yy.util.PropertyUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件读取类
 */
public class ConfigFileReader extends FileReaderBase {
	/** 默认路径，<code>"config"</code> */
	public static final String DEFAULT_PATH = "config";

	/** 默认扩展名，<code>"properties"</code> */
	private static final String EXT = "properties";

	private static String root = WebConfig.getWebInfPath() + DEFAULT_PATH + "/";

	/** 缓存数据 */
	private static Map<String, MapValue> configs = new HashMap<>();

	private static MapValue sysConfigParams;

	public ConfigFileReader(String factoryKey) {
		super(factoryKey);
		this.setDir(root);
		this.setFactoriesPath(WebConfig.formatDirRelativePath(root + FACTORIES_PATH + "/"));
		this.setVersionsPath(WebConfig.formatDirRelativePath(root + VERSIONS_PATH + "/"));
	}

	public static String getRoot() {
		return root;
	}

	public static void setRoot(String root) {
		ConfigFileReader.root = WebConfig.formatDirRelativePath(root);
	}

	/**
	 * 获取系统配置参数
	 * @return 配置参数
	 */
	private MapValue getSysConfigParams() {
		if (sysConfigParams == null) {
			sysConfigParams = new MapValue();

			sysConfigParams.put("sys.siteId", WebConfig.getId());
			sysConfigParams.put("sys.siteName", WebConfig.getName());
			sysConfigParams.put("sys.appCode", WebConfig.getAppCode());
			sysConfigParams.put("sys.mode", WebConfig.getMode());
			sysConfigParams.put("sys.defaultFactoryKey", WebConfig.getDefaultFactory());
			sysConfigParams.put("sys.version", WebConfig.getVersion());
			sysConfigParams.put("sys.domain", WebConfig.getDomain());
			sysConfigParams.put("sys.centerServerDomain", WebConfig.getCenterServerDomain());
			sysConfigParams.put("sys.systemPath", WebConfig.getSystemPath());
			sysConfigParams.put("sys.tomcatHomePath", WebConfig.getTomcatHomePath());
			sysConfigParams.put("sys.tempPath", WebConfig.getTempPath());
			sysConfigParams.put("sys.webInfPath", WebConfig.getWebInfPath());
		}

		return sysConfigParams;
	}

	/**
	 * 获取一个配置文件的配置参数
	 * @param file 文件
	 * @return 配置参数，包含文件中的信息和系统变量
	 */
	public MapValue getProperties(File file) {
		MapValue properties = PropertyUtil.readAsObjectMap(file);
		MapValue sysConfigParams = MapUtil.clone(this.getSysConfigParams());
		sysConfigParams.put("factoryKey", this.getFactoryKey());

		MapValue result = new MapValue();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			String key = entry.getKey();
			String originalValue = StringUtil.unNull(entry.getValue());
			String value = originalValue;
			value = StringUtil.substitute(value, sysConfigParams, false);
			value = StringUtil.substitute(value, properties, false);

			if (!originalValue.equals(value)) {
				properties.put(key, value);
			}

			result.put(key, value);
		}

		return result;
	}

	/**
	 * 获取服务版本的所有配置
	 * @param version 服务版本
	 * @return 配置参数
	 */
	public MapValue getTheVersionConfigs(String version) {
		MapValue configs = new MapValue();
		File[] files = this.getTheVersionAllFiles(version, EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, this.getProperties(file));
		}

		return configs;
	}

	/**
	 * 获取工厂的所有配置
	 * @param factoryKey 工厂Key
	 * @return 配置参数
	 */
	public MapValue getTheFactoryConfigs(String factoryKey) {
		MapValue configs = new MapValue();
		File[] files = this.getTheFactoryAllFiles(factoryKey, EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, this.getProperties(file));
		}

		return configs;
	}

	/**
	 * 获取配置根目录的所有配置
	 * @return 配置参数
	 */
	public MapValue getRootConfigs() {
		MapValue configs = new MapValue();
		File[] files = this.getDirAllFiles(new File(getRoot()), EXT);
		for (File file : files) {
			configs = MapUtil.merge(configs, this.getProperties(file));
		}

		return configs;
	}

	/**
	 * 获取所有配置
	 * @return 配置参数
	 */
	public MapValue getAllConfigs() {
		MapValue configs = new MapValue();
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
	protected MapValue initConfigs() {
		String factoryKey = this.getFactoryKey();
		MapValue factoryConfigs = this.getAllConfigs();
		configs.put(factoryKey, factoryConfigs);
		return factoryConfigs;
	}

	/**
	 * 获取所有配置
	 * @return 配置参数
	 */
	public MapValue getConfigs() {
		if (WebConfig.isDevMode()) {
			return this.initConfigs();
		} else {
			MapValue factoryList = configs.get(this.getFactoryKey());
			if (factoryList != null) {
				return factoryList;
			}

			return this.initConfigs();
		}
	}

	/**
	 * 获取一个配置参数
	 * @param name 参数名称
	 * @return 参数值，不存在时返回空字符串
	 */
	public String getProp(String name) {
		return this.getProp(name, "");
	}

	/**
	 * 获取一个配置参数
	 * @param name         参数名称
	 * @param defaultValue 不存在时返回默认值
	 * @return 参数值，不存在时返回默认值
	 */
	public String getProp(String name, String defaultValue) {
		MapValue configs = this.getConfigs();
		if (configs != null) {
			String value = configs.getString(name);
			if (!StringUtil.isEmpty(value)) {
				return value;
			}

			return defaultValue;
		}

		return defaultValue;
	}
}
