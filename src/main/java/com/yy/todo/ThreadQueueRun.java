package com.yy.todo;

import com.yy.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程队列跑工具
 *
 */
public class ThreadQueueRun {
	public final static int ITEM_TIMEOUT = 60;
	private List<TodoParamsStruct> todos = new ArrayList<TodoParamsStruct>();
	private boolean itemRunning = false; //条目运行中

	public void add(TodoInterface<Void, TodoInterface<Void, Void>> todo) {
		this.add(todo, ITEM_TIMEOUT);
	}

	public void add(TodoInterface<Void, TodoInterface<Void, Void>> todo, int itemTimeout) {
		TodoParamsStruct item = new TodoParamsStruct();
		item.setTodo(todo);
		item.setItemTimeout(itemTimeout);
		this.todos.add(item);
	}

	public void run() throws InterruptedException {
		int timeout = ITEM_TIMEOUT;
		int time = 0;
		while (true) {
			if (!itemRunning) {
				if (todos.size() > 0) {
					TodoParamsStruct item = todos.remove(0);
					timeout = item.getItemTimeout();
					time = 0;
					itemRunning = true;
					try {
						item.getTodo().todo(new TodoInterface<Void, Void>() {
							@Override
							public Void todo(Void param) {
								itemRunning = false;
								return null;
							}
						});
					} catch (Exception e) {
						itemRunning = false;
						Logger.printStackTrace(e);
					}
				} else {
					return;
				}
			}
			if (time++ > timeout) {
				itemRunning = false;
			}
			Thread.sleep(1000);
		}
	}
}
