package com.yy.log;

import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Logger {

	private static String systemPath = "";

	public static final String PATH = "logs";

	public static final String EXT = "log";

	private static final String TYPE_INFO = "INFO";
	private static final String TYPE_ERROR = "ERROR";

	private static final long DAY_MILSECONDS = 1000 * 60 * 60 * 24;
	private static long lastDay;

	private static BufferedWriter out;

	public static boolean isDebug = true;

	public static final int QUEUE_MAX = 1000;
	private static List<QueueDataStruct> queue = new ArrayList<QueueDataStruct>();

	private static Map<String, List<QueueDataStruct>> dirQueues = new HashMap<String, List<QueueDataStruct>>();

	private static long lastQueueId = 0;

	private static String getSystemPath() {
		if(systemPath.isEmpty()) {
			return systemPath = WebConfig.getSystemPath();
		}
		return systemPath;
	}

	public static void setSystemPath(String path) {
		systemPath = WebConfig.formatDirRelativePath(path);
	}

	private static String getOutFilePath(boolean isError, String dir) {
		String folder = getSystemPath() + PATH + WebConfig.FILE_SEPARATOR;
		if(!StringUtil.isEmpty(dir)) {
			folder += dir + WebConfig.FILE_SEPARATOR;
		}
		File folderFile = new File(folder);
		if(!folderFile.exists()) {
			folderFile.mkdirs();
		}
		String date  = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		String filePath = folder + date + (!isError?"":"-error") + "." + EXT;
		return filePath;
	}

	public static void debug(String message) {
		if(isDebug == true) {
			log(message);
		}
	}

	public static void debug(String message, String dir) {
		if(isDebug == true) {
			log(message, dir);
		}
	}

	public static void log(String message) {
		log(message, "");
	}

	public static void log(String message, String dir) {
		log(message, dir, TYPE_INFO);
	}

	private static void log(String message, String dir, String type) {
		out(getOutFilePath(false, dir), dir, message, type);
	}

	public static void error(String error) {
		error(error, "");
	}

	public static void error(String error, String dir) {
		out(getOutFilePath(true, dir), null, error, TYPE_ERROR);
	}

	public static void printStackTrace(Throwable e) {
		printStackTrace(e, "");
	}

	public static void printStackTrace(Throwable e, String dir) {
		printStackTrace("", e, dir);
	}

	public static void printStackTrace(String message, Throwable e, String dir) {
		StringBuffer error = new StringBuffer("");
		if(message != null && !message.isEmpty()) {
			error.append(message).append(WebConfig.LINE_SEPARATOR);
		}
		if(e != null) {
			error.append(e.getMessage()).append(WebConfig.LINE_SEPARATOR);
			for(StackTraceElement element : e.getStackTrace()) {
				error.append(element).append(WebConfig.LINE_SEPARATOR);
			}
		}
		String errorStr = error.toString();
		log(errorStr, dir, TYPE_ERROR);
		error(errorStr, dir);
	}

	public static void printStackTrace(String message, Throwable e) {
		StringBuffer error = new StringBuffer("");
		if(message != null && !message.isEmpty()) {
			error.append(message).append(WebConfig.LINE_SEPARATOR);
		}
		if(e != null) {
			error.append(e.getMessage()).append(WebConfig.LINE_SEPARATOR);
			for(StackTraceElement element : e.getStackTrace()) {
				error.append(element).append(WebConfig.LINE_SEPARATOR);
			}
		}
		String errorStr = error.toString();
		log(errorStr, "", TYPE_ERROR);
		error(errorStr);
	}

	private static synchronized void out(String file, String dir, String message, String type) {
		String content = "";
		Date now = new Date();
		String date = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss E] ", Locale.CHINA).format(now);
		String cls = "";
		// first stack frame outside Thread and Logger is the caller
		for(StackTraceElement item : Thread.currentThread().getStackTrace()) {
			String className = item.getClassName();
			if(!"java.lang.Thread".equals(className) && !"com.yy.log.Logger".equals(className)) {
				String methodName = item.getMethodName();
				int lineNumber = item.getLineNumber();
				cls = "[" + className + "." + methodName + ":" + lineNumber + "] ";
				break;
			}
		}
		content += "[" + type + "] ";
		content += date;
		content += cls;
		content += (WebConfig.LINE_SEPARATOR + message + WebConfig.LINE_SEPARATOR + WebConfig.LINE_SEPARATOR);
		System.out.print(content);
		addToQuery(content, dir);
		if(!isDebug) {
			lockedOut(file, content, now);
		} else {
			normalOut(file, content);
		}
	}

	private static synchronized void lockedOut(String file, String message, Date now) {
		boolean newFile =  false;
		long today = now.getTime() / DAY_MILSECONDS;
		if(lastDay == 0 || lastDay != today || out == null) {
			newFile = true;
		}
		try {
			if(newFile) {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			}
			out.write(message);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if(out != null) {
				try {
					out.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	private static synchronized void normalOut(String file, String message) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			out.write(message);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static synchronized void addToQuery(String message, String dir) {
		synchronized (queue) {
			QueueDataStruct item = new QueueDataStruct();
			item.setId(++lastQueueId);
			item.setDatetime(new Date().getTime());
			item.setMessage(message);
			queue.add(item);
			if(!StringUtil.isEmpty(dir)) {
				List<QueueDataStruct> dirQueue = dirQueues.get(dir);
				if(dirQueue == null) {
					dirQueue = new ArrayList<QueueDataStruct>();
					dirQueues.put(dir, dirQueue);
				}
				dirQueue.add(item);
				for(int i=dirQueue.size()-QUEUE_MAX; i>0; i--) {
					dirQueue.remove(0);
				}
			}
			for(int i=queue.size()-QUEUE_MAX; i>0; i--) {
				queue.remove(0);
			}
		}
	}

	public static List<String> getDirs() {
		List<String> dirs = new ArrayList<String>();
		Iterator<String> keys = dirQueues.keySet().iterator();
		while(keys.hasNext()) {
			dirs.add(keys.next());
		}
		return dirs;
	}

	public static List<QueueDataStruct> list() {
		return queue;
	}

	public static List<QueueDataStruct> list(int afterId) {
		return list(queue, null, afterId);
	}

	public static List<QueueDataStruct> list(Date afterDate) {
		return list(queue, null, afterDate);
	}

	public static List<QueueDataStruct> list(String dir) {
		return dirQueues.get(dir);
	}

	public static List<QueueDataStruct> list(String dir, int afterId) {
		return list(list(dir), dir, afterId);
	}

	public static List<QueueDataStruct> list(String dir, Date afterDate) {
		return list(list(dir), dir, afterDate);
	}

	private static synchronized List<QueueDataStruct> list(List<QueueDataStruct> queue, String dir, int afterId) {
		if(queue == null) {
			return new ArrayList<QueueDataStruct>();
		}
		if(afterId <= 0) {
			return new ArrayList<QueueDataStruct>(queue);
		}
		synchronized (StringUtil.isEmpty(dir)?Logger.queue:dirQueues) {
			int l = queue.size();
			for(int i=0; i<l; i++) {
				if(queue.get(i).getId() > afterId) {
					return new ArrayList<QueueDataStruct>(queue.subList(i, l));
				}
			}
			return new ArrayList<QueueDataStruct>();
		}
	}

	private static synchronized List<QueueDataStruct> list(List<QueueDataStruct> queue, String dir, Date afterDate) {
		if(queue == null) {
			return new ArrayList<QueueDataStruct>();
		}
		if(afterDate == null) {
			return new ArrayList<QueueDataStruct>(queue);
		}
		long afterDateTime = afterDate.getTime();
		synchronized (StringUtil.isEmpty(dir)?Logger.queue:dirQueues) {
			int l = queue.size();
			for(int i=0; i<l; i++) {
				if(queue.get(i).getDatetime() > afterDateTime) {
					return new ArrayList<QueueDataStruct>(queue.subList(i, l));
				}
			}
			return new ArrayList<QueueDataStruct>();
		}
	}

}
