package com.yy.util.read;

import com.yy.log.Logger;
import com.yy.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BufferedInReader {
	/**
	 * 读取字节
	 */
	public static byte[] readAsBytes(InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedInputStream reader = null;
		try {
			reader = new BufferedInputStream(in);
			int size = 1024 * 4;
			byte[] buffer = new byte[size];
			int s;
			while (reader != null && (s=reader.read(buffer))!=-1) {
				bytes.write(buffer, 0 , s);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
		return bytes.toByteArray();
	}
	
	/**
	 * 读取
	 * @param in 输入流
	 * @param charset 编码
	 */
	public static String read(InputStream in, String ... charset) {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		String _charset = "UTF-8";
		if(charset.length > 0)_charset = charset[0];
		try {
			if(! StringUtil.isEmpty(_charset)){
				reader = new BufferedReader(new InputStreamReader(in, _charset));
			}else{
				reader = new BufferedReader(new InputStreamReader(in));
			}
			boolean notFirst = false;
			String line;
			while (reader != null && (line = reader.readLine()) != null) {
				if(notFirst){
					buffer.append("\n");
				}else{
					notFirst = true;
				}
				buffer.append(line);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 读取
	 * @param in 输入流
	 * @param callback 回调
	 * @param charset 编码
	 */
	public static void read(InputStream in, ReadCallback callback, String ... charset) {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		String _charset = "UTF-8";
		if(charset.length > 0)_charset = charset[0];
		try {
			if(! StringUtil.isEmpty(_charset)){
				reader = new BufferedReader(new InputStreamReader(in, _charset));
			}else{
				reader = new BufferedReader(new InputStreamReader(in));
			}
			boolean notFirst = false;
			String line;
			while (reader != null && (line = reader.readLine()) != null) {
				if(notFirst){
					buffer.append("\n");
				}else{
					notFirst = true;
				}
				buffer.append(line);
				callback.readLine(line);
				if(Thread.currentThread().isInterrupted()){
					break;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
			callback.complete(buffer.toString());
		}
	}
}
