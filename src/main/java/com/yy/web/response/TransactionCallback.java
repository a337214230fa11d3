package com.yy.web.response;

import com.yy.database.Database;
import com.yy.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

public class TransactionCallback {
	private Statement stmt;
	private int timeout;
	private Timer timer; 
	
	public TransactionCallback(Statement stmt) {
		this(stmt, 60);
	}
	
	public TransactionCallback(Statement stmt, int timeout) {
		this.stmt = stmt;
		this.timeout = timeout;
		
		init();
	}
	
	private void init() {
		try {
			this.stmt.getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		timer = new Timer();
		timer.schedule(
			new TimerTask() {
				public void run() {
					commit(false);
				}
			}, 
			this.timeout*1000
		);
	}
	
	public synchronized void resetTimeout(int timeout) {
		this.timeout = timeout;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(
			new TimerTask() {
				public void run() {
					commit(false);
				}
			}, 
			timeout*1000
		);
	}
	
	public Statement getStmt() {
		return stmt;
	}

	public synchronized boolean commit(boolean result) {
		boolean done = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (stmt != null) {
			Connection conn = null;
			try {
				conn = stmt.getConnection();
				if (!conn.getAutoCommit()) {
					if (result) {
						conn.commit();
					} else {
						conn.rollback();
					}
					done = true;
				}
			} catch (SQLException e) {
				Logger.printStackTrace(e);
			} finally {
				if (conn != null) {
					try {
						conn.setAutoCommit(true);
					} catch (SQLException e) {
						Logger.printStackTrace(e);
					}
				}
				
				Database.close(stmt);
				stmt = null;
			}
			
			
		}
		return done;
	}
	
	
	
}
