/*
 * Plain holder of a numeric id, a long timestamp and a message text; fields stay 0 or null until
 * set.
 */
package com.yy.log;

public class QueueDataStruct {
	private long id;
	private long datetime;
	private String message;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
