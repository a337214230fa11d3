package com.yy.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.yy.log.Logger;

public class FileUtil {
	/**
	 * 以 UTF-8 读取文件内容，文件不存在时返回 null
	 */
	public static String read(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 以 UTF-8 保存文件，自动创建上级目录
	 */
	public static boolean save(File file, String content) {
		createFileParentDirs(file);
		try {
			Files.write(file.toPath(), StringUtil.unNull(content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return false;
		}
	}

	public static boolean delete(File file) {
		return file != null && file.delete();
	}

	public static void createFileParentDirs(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
