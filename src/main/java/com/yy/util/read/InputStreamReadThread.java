package com.yy.util.read;

import java.io.InputStream;

public class InputStreamReadThread extends Thread{
	private InputStream in;
	private ReadCallback callback;
	
	public InputStreamReadThread(InputStream in, ReadCallback callback) {
		this.in = in;
		this.callback = callback;
	}

	public static InputStreamReadThread read(InputStream in, ReadCallback callback){
		InputStreamReadThread thread = new InputStreamReadThread(in, callback);
		thread.start();
		return thread;
	}
	
	@Override
	public void run() {
		BufferedInReader.read(in, callback);
	}
}
