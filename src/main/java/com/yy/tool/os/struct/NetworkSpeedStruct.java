package com.yy.tool.os.struct;

/**
 * 网卡收发速度
 */
public class NetworkSpeedStruct {
	private String name;	// 网卡名称
	private long datetime;	// 采集时间（毫秒）
	private long receiveBytes;	// 累计接收字节数
	private long sendBytes;	// 累计发送字节数
	private long receivePackets;	// 累计接收包数
	private long sendPackets;	// 累计发送包数
	private long receiveSpeed;	// 接收速度（字节/秒）
	private long sendSpeed;	// 发送速度（字节/秒）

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

	public long getReceiveBytes() {
		return receiveBytes;
	}

	public void setReceiveBytes(long receiveBytes) {
		this.receiveBytes = receiveBytes;
	}

	public long getSendBytes() {
		return sendBytes;
	}

	public void setSendBytes(long sendBytes) {
		this.sendBytes = sendBytes;
	}

	public long getReceivePackets() {
		return receivePackets;
	}

	public void setReceivePackets(long receivePackets) {
		this.receivePackets = receivePackets;
	}

	public long getSendPackets() {
		return sendPackets;
	}

	public void setSendPackets(long sendPackets) {
		this.sendPackets = sendPackets;
	}

	public long getReceiveSpeed() {
		return receiveSpeed;
	}

	public void setReceiveSpeed(long receiveSpeed) {
		this.receiveSpeed = receiveSpeed;
	}

	public long getSendSpeed() {
		return sendSpeed;
	}

	public void setSendSpeed(long sendSpeed) {
		this.sendSpeed = sendSpeed;
	}
}
