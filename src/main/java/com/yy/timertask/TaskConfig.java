package com.yy.timertask;

/**
 * 定时任务配置
 * 
 * 
 */
public class TaskConfig {
	
	public static final long TIME_MINUTE = 1000 * 60;
	public static final long TIME_HOUR = TIME_MINUTE * 60;
	public static final long TIME_DAY = TIME_HOUR * 24;
	
	// 任务名称
	private String name;
	
	// 任务执行周期，单位由periodBase决定
	private int period;
	
	// 任务执行周期基准单位，毫秒
	private long periodBase = TIME_MINUTE;
	
	// 是否服务启动时即执行一次，默认否
	private boolean runWhenStart;
	
	// 启动后首次执行的延时秒数，默认10秒
	private int runWhenStartDelay = 10;
	
	// 设定任务运行最大次数，默认无限
	private int maxTimes;

	public TaskConfig(String name, int period) {
		this.name = name;
		this.period = period;
	}
	
	public TaskConfig(String name, int period, boolean runWhenStart) {
		this.name = name;
		this.period = period;
		this.runWhenStart = runWhenStart;
	}
	
	public TaskConfig(String name, int period, boolean runWhenStart, int maxTimes) {
		this.name = name;
		this.period = period;
		this.runWhenStart = runWhenStart;
		this.maxTimes = maxTimes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
	
	public long getPeriodBase() {
		return periodBase;
	}

	public void setPeriodBase(long periodBase) {
		this.periodBase = periodBase;
	}

	public boolean isRunWhenStart() {
		return runWhenStart;
	}

	public void setRunWhenStart(boolean runWhenStart) {
		this.runWhenStart = runWhenStart;
	}

	public int getRunWhenStartDelay() {
		return runWhenStartDelay;
	}

	public void setRunWhenStartDelay(int runWhenStartDelay) {
		this.runWhenStartDelay = runWhenStartDelay;
	}

	public int getMaxTimes() {
		return maxTimes;
	}

	public void setMaxTimes(int maxTimes) {
		this.maxTimes = maxTimes;
	}

}
