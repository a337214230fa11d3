package com.yy.util.read;

public interface ReadCallback {
	void readLine(String line);
	void complete(String content);
}
