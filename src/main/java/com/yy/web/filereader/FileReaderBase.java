package com.yy.web.filereader;

import com.yy.log.Logger;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件读取基类
 */
public class FileReaderBase {
	/** 目录，<code>"factories"</code> */
	public static final String FACTORIES_PATH = "factories";

	/** 目录，<code>"versions"</code> */
	public static final String VERSIONS_PATH = "versions";

	/** 全部扩展名，<code>"*"</code> */
	public static final String ALL_EXT = "*";

	/** 工厂Key */
	protected String factoryKey;

	/** 资源目录根目录 */
	private String dir;

	/** Factories资源目录根目录 */
	private String factoriesPath;

	/** Versions资源目录根目录 */
	private String versionsPath;

	/**
	 * 构造函数，使用默认资源目录初始化
	 * @param factoryKey 工厂Key
	 */
	public FileReaderBase(String factoryKey) {
		this.factoryKey = factoryKey;
	}

	/**
	 * 构造函数，使用指定资源目录初始化
	 * @param factoryKey 工厂Key
	 * @param path       相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public FileReaderBase(String factoryKey, String path) {
		this.factoryKey = factoryKey;
		this.setPathInWebInf(path);
	}

	/**
	 * 设置资源目录根目录
	 * @param path 相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public void setPathInWebInf(String path) {
		dir = WebConfig.appendLastFileSeparator(WebConfig.getWebInfPath() + path);
		factoriesPath = WebConfig.formatDirRelativePath(dir + FACTORIES_PATH + "/");
		versionsPath = WebConfig.formatDirRelativePath(dir + VERSIONS_PATH + "/");
	}

	/**
	 * 设置资源目录根目录
	 * @param dir 文件路径
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * 设置Factories资源目录根目录
	 * @param path 相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public void setFactoriesPath(String path) {
		this.factoriesPath = path;
	}

	/**
	 * 设置Versions资源目录根目录
	 * @param path 相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public void setVersionsPath(String path) {
		this.versionsPath = path;
	}

	/**
	 * 获取Factories资源目录根目录
	 * @return 相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public String getFactoriesPath() {
		return this.factoriesPath;
	}

	/**
	 * 获取Versions资源目录根目录
	 * @return 相对 <code>com.yy.web.config.WebConfig.getWebInfPath()</code> 的相对路径
	 */
	public String getVersionsPath() {
		return this.versionsPath;
	}

	/**
	 * 获取工厂Key
	 * @return 工厂Key
	 */
	public String getFactoryKey() {
		return this.factoryKey;
	}

	/**
	 * 获取目录下的所有指定扩展名的文件
	 * @param dir     目录
	 * @param fileExt 扩展名
	 * @return 文件列表
	 */
	public File[] getDirAllFiles(File dir, String fileExt) {
		List<File> list = new ArrayList<File>();
		
		File[] listFiles = dir.listFiles();
		if (listFiles != null) {
			fileExt = fileExt.toLowerCase();
			Arrays.sort(listFiles, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					if (f1.isDirectory() && f2.isFile()) {
						return -1;
					}
					if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
					return f1.getName().compareTo(f2.getName());
				}
			});
			for (File item : listFiles) {
				if (item.isDirectory()) {
					for (File subFile : this.getDirAllFiles(item, fileExt)) {
						list.add(subFile);
					}
				} else {
					if (fileExt.equals(FileReaderBase.ALL_EXT)) {
						list.add(item);
					} else {
						String filename = item.getName();
						int lastPointIndex = filename.lastIndexOf(".");
						if (lastPointIndex != -1) {
							String ext = filename.substring(lastPointIndex + 1).toLowerCase();
							if (ext.equals(fileExt)) {
								list.add(item);
							}
						}
					}
				}
			}
		}

		return list.toArray(new File[list.size()]);
	}

	/**
	 * 获取一个工厂下的所有指定扩展名的文件
	 * @param factoryKey 工厂Key
	 * @param fileExt    扩展名
	 * @return 文件列表
	 */
	public File[] getTheFactoryAllFiles(String factoryKey, String fileExt) {
		return this.getDirAllFiles(new File(this.getFactoriesPath() + factoryKey + "/"), fileExt);
	}

	/**
	 * 获取一个工厂的一个文件
	 * @param factoryKey 工厂Key
	 * @param file       文件
	 * @return 文件
	 */
	public File getTheFactoryFile(String factoryKey, String file) {
		return this.getTheFactoryFile(factoryKey, file, this.dir);
	}

	/**
	 * 获取一个工厂的一个文件
	 * @param factoryKey 工厂Key
	 * @param file       文件
	 * @param dir        Factories资源目录根目录
	 * @return 文件
	 */
	public File getTheFactoryFile(String factoryKey, String file, String dir) {
		return new File(dir + FACTORIES_PATH + "/" + factoryKey + "/" + file);
	}

	/**
	 * 获取一个版本下的所有指定扩展名的文件
	 * @param version 版本版本号
	 * @param fileExt 扩展名
	 * @return 文件列表
	 */
	public File[] getTheVersionAllFiles(String version, String fileExt) {
		return this.getDirAllFiles(new File(this.getVersionsPath() + version + "/"), fileExt);
	}

	/**
	 * 获取一个版本下的一个文件
	 * @param version 版本版本号
	 * @param file    文件路径
	 * @return 文件
	 */
	public File getTheVersionFile(String version, String file) {
		return this.getTheVersionFile(version, file, this.dir);
	}

	/**
	 * 获取一个版本下的一个文件
	 * @param version 版本版本号
	 * @param file    文件路径
	 * @param dir     Versions资源目录根目录
	 * @return 文件
	 */
	public File getTheVersionFile(String version, String file, String dir) {
		return new File(dir + VERSIONS_PATH + "/" + version + "/" + file);
	}

	/**
	 * 获取根目录下的一个文件
	 * @param file 文件路径
	 * @return 文件
	 */
	public File getTheRootFile(String file) {
		return this.getTheRootFile(file, WebConfig.getSystemPath());
	}

	/**
	 * 获取根目录下的一个文件
	 * @param file 文件路径
	 * @param root 根目录
	 * @return 文件
	 */
	public File getTheRootFile(String file, String root) {
		return new File(root + file);
	}

	/**
	 * 获取一个文件
	 * @param file 文件路径
	 * @return 文件，文件不存在时返回null
	 */
	public File getFile(String file) {
		if (!WebConfig.isRouteDisabled()) {
			String factoryKey = this.getFactoryKey();
			String factoriesPath = this.getFactoriesPath();
			String versionsPath = this.getVersionsPath();

			if (!StringUtil.isEmpty(factoryKey)) {
				String factoryDir = factoriesPath + factoryKey + "/";
				File factoryFile = new File(factoryDir + file);
				if (isWithin(factoryDir, factoryFile) && factoryFile.exists()) {
					return factoryFile;
				}
			}

			String[] versionsChain = WebConfig.getVersionsChain(factoryKey);
			for (int i = versionsChain.length - 1; i >= 0; i--) {
				String versionDir = versionsPath + "/" + versionsChain[i] + "/";
				File versionFile = new File(versionDir + file);
				if (isWithin(versionDir, versionFile) && versionFile.exists()) {
					return versionFile;
				}
			}
		}

		File commonFile = new File(this.dir + file);
		if (isWithin(this.dir, commonFile) && commonFile.exists()) {
			return commonFile;
		}

		return null;
	}

	/**
	 * 判断文件是否位于指定目录之内
	 * @param base 目录
	 * @param file 文件
	 * @return 位于目录之内时返回true
	 */
	private static boolean isWithin(String base, File file) {
		try {
			Path basePath = new File(String.valueOf(base)).toPath().toAbsolutePath().normalize();
			Path filePath = file.toPath().toAbsolutePath().normalize();
			return filePath.startsWith(basePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * 读取一个文件到一个字节数组中
	 * @param file 文件
	 * @return 字节数组，文件不存在时返回null
	 */
	public byte[] read(String file) {
		return this.read(this.getFile(file));
	}

	/**
	 * 根据文件读取一个文件到一个字节数组中
	 * @param file 文件
	 * @return 字节数组，文件不存在时返回null
	 */
	public byte[] read(File file) {
		byte[] data = null;

		if (file != null && file.exists()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] bytes = new byte[4096];
				int read = 0;
				while ((read = in.read(bytes)) != -1) {
					out.write(bytes, 0, read);
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Logger.printStackTrace(e);
					}
				}
			}

			data = out.toByteArray();
		}

		return data;
	}

	/**
	 * 读取一个文件到一个字符串中
	 * @param file 文件路径
	 * @return 字符串
	 */
	public String readAsString(String file) {
		return this.toString(this.read(file));
	}

	/**
	 * 读取一个文件到一个字符串中
	 * @param file 文件
	 * @return 字符串
	 */
	public String readAsString(File file) {
		return this.toString(this.read(file));
	}

	/**
	 * 把一个字节数组转成字符串
	 * @param bytes 字节数组
	 * @return 字符串
	 */
	public String toString(byte[] bytes) {
		try {
			if (bytes != null) {
				return new String(bytes, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		return null;
	}
}
