package com.yy.todo;

class TodoParamsStruct {
	private TodoInterface<Void, TodoInterface<Void, Void>> todo;
	private int itemTimeout;

	public TodoInterface<Void, TodoInterface<Void, Void>> getTodo() {
		return todo;
	}

	public void setTodo(TodoInterface<Void, TodoInterface<Void, Void>> todo) {
		this.todo = todo;
	}

	public int getItemTimeout() {
		return itemTimeout;
	}

	public void setItemTimeout(int itemTimeout) {
		this.itemTimeout = itemTimeout;
	}
}
