package com.yy.util.shell;

import com.yy.log.Logger;
import com.yy.util.read.InputStreamReadThread;
import com.yy.util.read.ReadCallback;

import java.io.IOException;

public class ShellExcutor {
	private static ReadCallback readCallback = new ReadCallback(){
		@Override
		public void readLine(String line) {
			Logger.log(line);
		}
		
		@Override
		public void complete(String content){
			Logger.log("compete");
		}
	};
	
	private static ReadCallback errorCallback = new ReadCallback(){
		@Override
		public void readLine(String line) {
			Logger.log("error: "+line);
		}
		
		@Override
		public void complete(String content){
			Logger.log("error compete");
		}
	};
	
	public static void run(String script) throws IOException{
		run(Runtime.getRuntime().exec(script));
	}
	
	public static void run(String[] script) throws IOException{
		run(script, null, null);
	}
	
	public static void run(Process process) throws IOException{
		read(process, null ,null);
	}
	
	public static void run(String[] script,ReadCallback readCallback,ReadCallback errorCallback) throws IOException{
		Process exec = Runtime.getRuntime().exec(script);
		read(exec, readCallback,errorCallback);
	}
	
	public static void run(Process process,ReadCallback readCallback,ReadCallback errorCallback) throws IOException{
		read(process, readCallback,errorCallback);
	}

	private static void read(Process process,ReadCallback readCallback,ReadCallback errorCallback) {
		if(readCallback == null) readCallback = ShellExcutor.readCallback;
		if(errorCallback == null) errorCallback = ShellExcutor.errorCallback;
		InputStreamReadThread.read(process.getInputStream(), readCallback);
		InputStreamReadThread.read(process.getErrorStream(), errorCallback);
	}
}
