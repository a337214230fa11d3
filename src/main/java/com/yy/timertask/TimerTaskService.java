package com.yy.timertask;

import com.yy.log.Logger;
import com.yy.todo.TodoInterface;
import com.yy.util.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务服务
 * 
 * 
 */
public class TimerTaskService<R, P> {

	private TaskConfig config;
	private TodoInterface<R, P> task;
	private Timer timer;
	// 标记任务运行状态，以判定是否跳过本次任务执行
	private volatile boolean running;
	// 任务运行次数
	private volatile int runTimes;

	public TimerTaskService(TaskConfig config, TodoInterface<R, P> task) {
		this.config = config;
		this.task = task;
	}

	public TaskConfig getConfig() {
		return config;
	}

	public TodoInterface<R, P> getTask() {
		return task;
	}

	public void start() {
		stop();

		final TaskConfig config = getConfig();
		String name = config.getName();
		int period = config.getPeriod();
		period = period < 1 ? 1 : period;
		long periodLong = ((long) period) * config.getPeriodBase();

		boolean runWhenStart = config.isRunWhenStart();

		final String logFix = "TimerTask[" + name + "]服务";
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				todo();
			}
		}, periodLong, periodLong);
		Logger.log(logFix + "启动成功，每次任务周期是" + DateUtil.format((int) (periodLong / 1000)));

		if (runWhenStart) {
			int delay = config.getRunWhenStartDelay();
			Logger.log(logFix + "将在" + delay + "秒后执行首次启动次运行");
			if (delay == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						todo();
					}
				}).start();
			} else {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						todo();
					}
				}, delay * 1000);
			}
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			Logger.log("TimerTask[" + getConfig().getName() + "]服务已停止");
		}
	}

	public boolean isStarted() {
		return (timer != null);
	}

	public boolean isRunning() {
		return running;
	}

	public void todo() {
		final TaskConfig config = getConfig();
		final String name = config.getName();
		final int maxTimes = config.getMaxTimes();
		final String logFix = "TimerTask[" + name + "]服务";

		if (running) {
			Logger.log(logFix + "已在运行，跳过本次作业");
			return;
		}
		if (maxTimes > 0 && runTimes >= config.getMaxTimes()) {
			Logger.log(logFix + "已达到最大执行次数，跳过本次作");
			return;
		}

		running = true;
		runTimes++;
		try {
			getTask().todo(null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			running = false;
		}
	}
}
