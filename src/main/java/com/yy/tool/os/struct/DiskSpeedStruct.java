package com.yy.tool.os.struct;

/**
 * 磁盘读写速度
 */
public class DiskSpeedStruct {
	private String name;	// 磁盘名称
	private long datetime;	// 采集时间（毫秒）
	private long readBytes;	// 累计读字节数
	private long writeBytes;	// 累计写字节数
	private long readSpeed;	// 读速度（字节/秒）
	private long writeSpeed;	// 写速度（字节/秒）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public long getReadBytes() {
		return readBytes;
	}

	public void setReadBytes(long readBytes) {
		this.readBytes = readBytes;
	}

	public long getWriteBytes() {
		return writeBytes;
	}

	public void setWriteBytes(long writeBytes) {
		this.writeBytes = writeBytes;
	}

	public long getReadSpeed() {
		return readSpeed;
	}

	public void setReadSpeed(long readSpeed) {
		this.readSpeed = readSpeed;
	}

	public long getWriteSpeed() {
		return writeSpeed;
	}

	public void setWriteSpeed(long writeSpeed) {
		this.writeSpeed = writeSpeed;
	}
}
