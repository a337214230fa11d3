package com.yy.web.config;

import com.yy.database.Database;
import com.yy.database.DatabaseSql;
import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.PropertyUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.struct.FactoryDbStruct;
import com.yy.web.config.struct.FactoryStruct;
import com.yy.web.filereader.AssetsFileReader;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.filereader.UploadFileReader;
import com.yy.web.request.abstracts.UploadRequestAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class WebConfig extends JavaConfig {
	public final static String DEFAULT_FACTORY_KEY = "common";
	private static List<String> admins = new ArrayList<>();
	private static boolean adminsInited = false;
	private static String[] versions;
	private static String webInfPath;
	private static String classesPath;
	private static List<FactoryStruct> factories;
	
	public WebConfig(String systemPath) {
		
	}
	
	public static void webInit(String systemPath) {
		if (inited) {
			return;
		}
		
		if (!StringUtil.isEmpty(systemPath)) {
			setSystemPath(transformFileSeparator(systemPath));
		} else {
			// 获取当前工作目录
			String userDir = System.getProperty("user.dir");
			
			// pom.xml 里取值
			String artifactId = "";
			String version = "";
			try {
				SAXReader reader = new SAXReader();
				Document document = reader.read(new File(userDir + "/pom.xml"));
				if (document != null) {
					Element root = document.getRootElement();
					artifactId = root.element("artifactId").getText();
					version = root.element("version").getText();
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			
			String packName = artifactId + "-" + version;
			String root = userDir + "/target/" + packName + "/";
			setSystemPath(root);
		}
		
		initByDefault();
		
		inited = true;
	}
	
	protected static void initByDefault() {
		initSystemPath();
		initConfig();
		initFilePath();
		initUpload();
		initDatabaseSql();
		initDatabaseSource();
		new WebHosts(null).init();
	}
	
	protected static void initSystemPath() {
		String systemPath = getSystemPath();
		
		webInfPath = formatDirRelativePath(systemPath + "WEB-INF");
		classesPath = formatDirRelativePath(webInfPath + "classes");
		String tempPath = formatDirRelativePath(webInfPath + "temp");
        setTempPath(tempPath);
		
		System.out.println("SystemPath is " + systemPath);
		System.out.println("WebInfPath is " + webInfPath);
		System.out.println("ClassesPath is " + classesPath);
		System.out.println("TempPath is " + tempPath);
		
		Logger.setSystemPath(systemPath);
	}
	
	protected static void initConfig() {
		String filename = "configs.properties";

		// 系统环境配置初始化
		MapValue config = PropertyUtil.readAsMap(getWebInfPath() + filename);
		setConfigMap(config);

		if (config == null) {
			Logger.log(filename + " 文件不存在。");
			return;
		}

		admins = Arrays.asList(getSysadmin(), "admin");

		String[] configVersions = StringUtil.unEmpty(config.getString("versions"), "1.0").split(",");
		List<String> versionlist = new ArrayList<>();
		for (String item : configVersions) {
			item = item.trim();
			if (item.isEmpty() || NumberUtil.parseFloat(item) == 0.0f) {
				continue;
			}

			versionlist.add(item);
		}
		versions = versionlist.toArray(new String[versionlist.size()]);
		Arrays.sort(versions, WebConfig::compareVersion);

		Logger.log("系统配置文件 " + filename + " 初始化完成");
	}
	
	protected static void initFilePath() {
		String dir = null, rpath;

        // assets路径修改
        dir = getConfig("assetsDir");
        if (!StringUtil.isEmpty(dir)) {
            rpath = formatDirRelativePath((new File(dir)).getAbsolutePath());
            AssetsFileReader.setRoot(rpath);
            Logger.log("Assets 资源目录更改为 " + rpath);
        }

        // 页面路径修改
        dir = getConfig("pageDir");
        if (!StringUtil.isEmpty(dir)) {
        	rpath = formatDirRelativePath((new File(dir)).getAbsolutePath());
            PageFileReader.setRoot(rpath);
            Logger.log("Page 页面文件目录更改为 " + rpath);
        }

        // upload路径修改
        dir = getConfig("uploadDir");
        if (!StringUtil.isEmpty(dir)) {
        	rpath = formatDirRelativePath((new File(dir)).getAbsolutePath());
            UploadFileReader.setRoot(rpath);
            Logger.log("Upload 上传资源目录更改为 " + rpath);
        }
	}
	
	protected static void initUpload() {
		// 上传资源配置初始化
        String uploadExts = getConfig("uploadExts");
        if (!StringUtil.isEmpty(uploadExts)) {
        	List<String> exts = new ArrayList<>(Arrays.asList(uploadExts.split(",")));
            for (int i = exts.size() - 1; i >= 0; i--) {
            	String ext = exts.get(i).trim();
                if (ext.isEmpty()) {
                	exts.remove(i);
                	continue;
                }

                exts.set(i, ext);
            }
            if (exts.size() > 0) {
            	UploadRequestAbstract.EXTS = exts.toArray(new String[0]);
                Logger.log("上传文件类型修改为 " + exts.toString());
            } else {
                Logger.log("上传文件类型配置无效，修改已取消，将继续使用默认配置");
            }
        }
        int size = NumberUtil.parseInt(getConfig("uploadSize"));
        if (size > 0) {
        	UploadRequestAbstract.MAX_SIZE = size;
            Logger.log("最大可上传的文件大小修改为 " + size + "MB");
        }
        int picSize = NumberUtil.parseInt(getConfig("uploadPicSize"));
        if (picSize > 0) {
        	UploadRequestAbstract.MAX_PIC_SIZE = picSize;
            Logger.log("最大可上传的图片大小修改为 " + picSize + "MB");
        }
	}
	
	protected static void initDatabaseSql() {
		new DatabaseSql().init(webInfPath + "database-sql.xml");
	}
	
	protected static void initDatabaseSource() {
		Document document = readDatabaseXml();
		if (document != null) {

			Element root = document.getRootElement();
			List<Element> nodes = root.elements("factory");
			if (nodes != null) {
				factories = new ArrayList<>();

				for (Element factory : nodes) {
					FactoryStruct factoryProp = parseFactoryElement(factory);
					if (factoryProp != null) {
						addFactoryDatabase(factoryProp);
						factories.add(factoryProp);
					}
				}
			}

			// 数据库环境配置初始化
			Logger.log("数据库配置初始化完成");
		}
	}
	
	protected static Document readDatabaseXml() {
		String factoryFile = getWebInfPath() + "database.xml";		
		Document document = null;
		try {
			document = new SAXReader().read(new File(factoryFile));
		} catch (DocumentException e) {
			Logger.log("读取" + factoryFile + "文件失败");
		}
		
		return document;
	}
	
	@SuppressWarnings("unchecked")
	protected static FactoryStruct parseFactoryElement(Element factory) {
		FactoryStruct factoryProp = null;
		
		List<Attribute> attributes = factory.attributes();
		if (attributes != null) {

			factoryProp = new FactoryStruct();
			List<FactoryDbStruct> dbProps = new ArrayList<>();
			List<Element> dbs = factory.elements("db");
			if (dbs != null) {
				try {
					for (Element db : dbs) {
						FactoryDbStruct dbProp = new FactoryDbStruct();
						Attribute id = db.attribute("id");
						if (id != null) {
							dbProp.setId(id.getValue().trim());
							dbProp.setAgentable(Boolean.parseBoolean(StringUtil.unNull(db.attributeValue("agentable"))));
							
							Node driver = db.selectSingleNode("driver");
							if (driver != null) {
								dbProp.setDriver(driver.getText().trim());
							}
							Node url = db.selectSingleNode("url");
							if (url != null) {
								dbProp.setUrl(url.getText().trim());
							}

							Node host = db.selectSingleNode("host");
							if (host != null) {
								dbProp.setHost(host.getText().trim());
							}
							Node port = db.selectSingleNode("port");
							if (port != null) {
								dbProp.setPort(NumberUtil.parseInt(port.getText().trim()));
							}
							Node username = db.selectSingleNode("username");
							if (username != null) {
								dbProp.setUsername(username.getText().trim());
							}
							Node password = db.selectSingleNode("password");
							if (password != null) {
								dbProp.setPassword(dePassword(password.getText().trim()));
							}
							Node database = db.selectSingleNode("database");
							if (database != null) {
								dbProp.setDatabase(database.getText().trim());
							}

							Node params = db.selectSingleNode("params");
							if (params != null) {
								dbProp.setParams(params.getText().trim());
							}

							dbProps.add(dbProp);
						}
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
			factoryProp.setDbList(dbProps);
			factoryProp.setKey(StringUtil.unNull(factory.attributeValue("key")));
			factoryProp.setName(StringUtil.unNull(factory.attributeValue("name")));
			factoryProp.setVersion(StringUtil.unNull(factory.attributeValue("version")));
		}
		
		return factoryProp;
	}
	
	protected static void addFactoryDatabase(FactoryStruct factory) {
		String factoryKey = factory.getKey();
		List<FactoryDbStruct> dbList = factory.getDbList();
		for (FactoryDbStruct db : dbList) {
			Database.addSource(factoryKey, db.getId(), db.getDriver(), db.getUrl(), db.getHost(), db.getPort(),
					db.getUsername(), db.getPassword(), db.getDatabase(), db.getParams());
		}
	}
	
	public static String getTomcatHomePath() {
		return appendLastFileSeparator(System.getenv("CATALINA_HOME"));
	}
	
	public static String getTomcatServerXmlFilePath() {
		return transformFileSeparator(getTomcatHomePath() + "conf/server.xml");
	}
	
	public static String getWebInfPath() {
		return webInfPath;
	}
	public static String getClassesPath() {
		return classesPath;
	}
	
	public static String getConfig(String key, String defaultValue) {
		return StringUtil.unEmpty(getConfig(key), defaultValue);
	}
	
	public static boolean isRouteDisabled() {
		return configMap.getBooleanValue("routeDisabled");
	}
	
	public static int getSysadminId() {
		return 1;
	}
	
	public static String getSysadmin() {
		return dePassword(configMap.getString("sysadmin"));
	}
	
	public static List<String> getAdmins() {
		return admins;
	}
	
	public static void setAdmins(String... admins) {
		if (!adminsInited) {
			WebConfig.admins = Arrays.asList(admins);
			adminsInited = true;
		} else {
			Logger.log("管理员账号已设置过，不能再设置");
		}
		
	}
	
	public static String getPassword() {
		return dePassword(configMap.getString("password"));
	}
	
	public static String getDomain() {
		return StringUtil.appendEndsWith(configMap.getString("domain"), "/");
	}
	
	public static String getEmail() {
		return configMap.getString("email");
	}
	
	public static int getPageCompress() {
		return configMap.getIntValue("pageCompress");
	}
	
	public static int getAssetsCompress() {
		return configMap.getIntValue("assetsCompress");
	}
	
	public static String[] getVersions() {
		return versions;
	}
	
	public static String getDefaultFactory() {
		return configMap.getString("factoryKey");
	}
	
	public static List<FactoryStruct> getFactories() {
		return factories;
	}
	
	public static FactoryStruct getFactoryInfo(String factoryKey) {
		if (factories != null) {
			for (FactoryStruct factory : factories) {
				if (factory.getKey().equals(factoryKey)) {
					return factory;
				}
			}
		}
		
		return null;
	}
	
	public static String getFactoryVersion(String factoryKey) {
		FactoryStruct prop = getFactoryInfo(factoryKey);
		if (prop != null) {
			return prop.getVersion();
		}
		return null;
	}
	
	public static FactoryDbStruct getFactoryDb(String factoryKey, String dbSource) {
		FactoryStruct prop = getFactoryInfo(factoryKey);
		if (prop != null) {
			List<FactoryDbStruct> dbs = prop.getDbList();
			if (dbs != null) {
				for (FactoryDbStruct item : dbs) {
					if (item.getId().equals(dbSource)) {
						return item;
					}
				}
			}
		}
		
		return null;
	}
	
	public static String[] getVersionsChain(String factoryKey) {
		List<String> beforeVersions = new ArrayList<>();
		
		FactoryStruct factoryInfo = getFactoryInfo(factoryKey);
		if (factoryInfo != null) {
			String factoryVersion = factoryInfo.getVersion();
			
			// 按排序后的版本依次收集，直到工厂所用版本为止
			for (String version : versions) {
				beforeVersions.add(version);
				if (version.equals(factoryVersion)) {
					break;
				}
			}
		}
		
		return beforeVersions.toArray(new String[beforeVersions.size()]);
	}
	
	public static String getNodeHome() {
		String home = StringUtil.unNull(getConfig("nodeHome")).trim();
		if (!StringUtil.isEmpty(home)) {
			home = appendLastFileSeparator(home);
		}
		
		return home;
	}
	
	public static String getNpmRun() {
		return getNodeHome() + "npm";
	}
}
