package com.yy.web.response;

import com.alibaba.fastjson.JSON;
import com.yy.database.Database;
import com.yy.database.DatabaseSql;
import com.yy.log.Logger;
import com.yy.remotedata.RemoteData;
import com.yy.statuscode.StatuscodeMap;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.MapUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.WebSite;
import com.yy.web.config.WebConfig;
import com.yy.web.config.struct.FactoryDbStruct;
import com.yy.web.filereader.ConfigFileReader;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.filereader.SqlFileReader;
import com.yy.web.response.resultset.PageCountStruct;
import com.yy.web.response.resultset.PageListResultStruct;
import com.yy.web.response.resultset.PutResultInterface;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;

public class Responsor extends WebSite {
	
	private String baseUri;
	private String uri;
	private String currentAction;
	
	public Responsor(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}
	
	public void setBaseUri(String uri) {
		baseUri = uri;
	}
	
	public String getPath() {
		if (uri != null) return uri;
		HttpServletRequest request = getRequest();
		String contextPath = request.getContextPath();
		uri = request.getRequestURI();
		if (! StringUtil.isEmpty(contextPath)) uri = uri.substring(contextPath.length());
		if (uri.startsWith(baseUri)) uri = uri.substring(baseUri.length());
		return uri;
	}
	
	public boolean isUri(String uri) {
		return getPath().equals(uri);
	}
	
	public String getCurrentAction() {
		return currentAction;
	}
	
	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}
	
	public MapValue getConfigs() {
		return new ConfigFileReader(getFactoryKey()).getConfigs();
	}
	
	public String getConfigProp(String name) {
		return getConfigProp(name, "");
	}
	
	public String getConfigProp(String name, String defaultValue) {
		return new ConfigFileReader(getFactoryKey()).getProp(name, defaultValue);
	}
	
	public File getConfigFile(String file) {
		return new ConfigFileReader(getFactoryKey()).getFile(file);
	}
	
	public String getSql(String id, MapValue data) throws SQLException {
		String template = new SqlFileReader(getFactoryKey()).getSql(id);
		if (! StringUtil.isEmpty(template)) {
			return DatabaseSql.renderTemplate(template, data);
		}
		throw new SQLException("id[" + id + "] SQL 模板不正确");
	}
	
	public File getPageFile(String file) {
		return new PageFileReader(getFactoryKey()).getPageFile(file);
	}
	
	public String getHtml(String file) {
		return new PageFileReader(getFactoryKey()).getHtml(file);
	}
	
	public Database useDBSource(String id) {
		return getDBSource().useSource(id);
	}
	
	private static PutResultInterface defaultPutResult = new PutResultInterface() {
		
		@Override
		public Object put(String columnName, Object value) {
			if (value instanceof Timestamp || value instanceof Date || value instanceof Time) {
				/* java.sql.Timestamp, 去掉末尾的小数秒. */
				/* java.sql.Date */
				/* java.sql.Time */
				return value.toString().replaceAll("\\.\\d+$", "");
			} else if (columnName.equals("timestamp")) {
				/* 数字时间戳类型字段, 不做处理. */
				return value;
			} else {
				/* 其他字段类型, 不做处理. */
				return value;
			}
		}
	};
	
	public List<MapValue> putResult(ResultSet rs) {
		return putResult(rs, defaultPutResult);
	}
	
	public List<MapValue> putResult(ResultSet rs, PutResultInterface putResult) {
		List<MapValue> result = new ArrayList<>();
		try {
			ResultSetMetaData meta = rs.getMetaData();
			int columnCount = meta.getColumnCount();
			while (rs.next()) {
				MapValue item = new MapValue();
				for (int i = 1; i <= columnCount; i++) {
					String columnName = meta.getColumnLabel(i);
					Object columnValue = rs.getObject(i);
					columnValue = putResult.put(columnName, columnValue);
					item.put(columnName, columnValue);
				}
				result.add(item);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
	
	public MapValue dbSelectOne(String dbSourceId, String sql) {
		return dbSelectOne(dbSourceId, sql, defaultPutResult);
	}
	
	public MapValue dbSelectOne(String dbSourceId, String sql, PutResultInterface putResult) {
		List<MapValue> list = dbSelect(dbSourceId, sql, putResult);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	public <T> T dbSelectOne(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		MapValue data = dbSelectOne(dbSourceId, sql, putResult);
		if (data != null) {
			return parse(data, clazz);
		}
		return null;
	}
	
	public MapValue dbSelectOne(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelectOne(dbSourceId, sqlId, sqlParams, null);
	}
	
	public MapValue dbSelectOne(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		List<MapValue> list = dbSelect(dbSourceId, sqlId, sqlParams, putResult);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	public <T> T dbSelectOne(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		
		return parse(dbSelectOne(dbSourceId, sqlId, sqlParams, putResult), clazz);
	}
	
	public StatuscodeTypeMap<MapValue> dbSelectOneMap(String dbSourceId, String sql) {
		return dbSelectOneMap(dbSourceId, sql, defaultPutResult);
	}
	
	public StatuscodeTypeMap<MapValue> dbSelectOneMap(String dbSourceId, String sql, PutResultInterface putResult) {
		int code = 0;
		MapValue data = dbSelectOne(dbSourceId, sql, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, data);
	}
	
	public <T> StatuscodeTypeMap<T> dbSelectOneMap(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelectOne(dbSourceId, sql, putResult, clazz));
	}
	
	public StatuscodeTypeMap<MapValue> dbSelectOneMap(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelectOneMap(dbSourceId, sqlId, sqlParams, null);
	}
	
	public StatuscodeTypeMap<MapValue> dbSelectOneMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		int code = 0;
		MapValue data = dbSelectOne(dbSourceId, sqlId, sqlParams, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, data);
	}
	
	public <T> StatuscodeTypeMap<T> dbSelectOneMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelectOne(dbSourceId, sqlId, sqlParams, putResult, clazz));
	}
	
	public Object dbSelectOneData(String dbSourceId, String sql) {
		return dbSelectOneData(dbSourceId, sql, defaultPutResult);
	}
	
	public Object dbSelectOneData(String dbSourceId, String sql, PutResultInterface putResult) {
		MapValue data = dbSelectOne(dbSourceId, sql, putResult);
		if (data != null) {
			return data.get(data.keySet().iterator().next());
		}
		return null;
	}

	public <T> T dbSelectOneData(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		return parse(dbSelectOneData(dbSourceId, sql, putResult), clazz);
	}
	
	public Object dbSelectOneData(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelectOneData(dbSourceId, sqlId, sqlParams, null);
	}
	
	public Object dbSelectOneData(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		MapValue result = dbSelectOne(dbSourceId, sqlId, sqlParams, putResult);
		if (result != null && result.isNotEmpty()) {
			return result.get(result.keySet().iterator().next());
		}
		return null;
	}

	public <T> T dbSelectOneData(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return parse(dbSelectOneData(dbSourceId, sqlId, sqlParams, putResult), clazz);
	}
	
	public StatuscodeMap dbSelectOneDataMap(String dbSourceId, String sql) {
		return dbSelectOneDataMap(dbSourceId, sql, defaultPutResult);
	}
	
	public StatuscodeMap dbSelectOneDataMap(String dbSourceId, String sql, PutResultInterface putResult) {
		int code = 0;
		Object data = dbSelectOneData(dbSourceId, sql, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeMap.instance(code, data);
	}
	
	public <T> StatuscodeTypeMap<T> dbSelectOneDataMap(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelectOneData(dbSourceId, sql, putResult, clazz));
	}
	
	public StatuscodeMap dbSelectOneDataMap(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelectOneDataMap(dbSourceId, sqlId, sqlParams, null);
	}
	
	public StatuscodeMap dbSelectOneDataMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		int code = 0;
		Object data = dbSelectOneData(dbSourceId, sqlId, sqlParams, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeMap.instance(code, data);
	}

	public <T> StatuscodeTypeMap<T> dbSelectOneDataMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelectOneData(dbSourceId, sqlId, sqlParams, putResult, clazz));
	}
	
	public List<MapValue> dbSelect(String dbSourceId, String sql) {
		return dbSelect(dbSourceId, sql, defaultPutResult);
	}
	
	public List<MapValue> dbSelect(String dbSourceId, String sql, PutResultInterface putResult) {
		List<MapValue> list = null;
		ResultSet rs = null;
		try {
			rs = useDBSource(dbSourceId).select(sql);
			if (putResult != null) {
				list = putResult(rs, putResult);
			} else {
				list = putResult(rs);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			Database.close(rs);
		}
		return list;
	}
	
	public <T> List<T> dbSelect(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		return parseList(dbSelect(dbSourceId, sql, putResult), clazz);
	}
	
	public List<MapValue> dbSelect(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelect(dbSourceId, sqlId, sqlParams, null);
	}
	
	public List<MapValue> dbSelect(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		List<MapValue> list = null;
		String sql = null;
		try {
			sql = getSql(sqlId, sqlParams);
		} catch (Exception e) {
			Logger.printStackTrace("获取 SQL[" + sqlId + "] 失败", e);
			return null;
		}
		boolean agentable = false;
		FactoryDbStruct db = WebConfig.getFactoryDb(getFactoryKey(), dbSourceId);
		if (db != null) {
			agentable = db.isAgentable();
		}
		if (RemoteData.isPromoterEnabled() && agentable) {
			try {
				StatuscodeMap sm = RemoteData.dbSelect(getFactoryKey(), dbSourceId, sql);
				if (sm.getCode() == 1) {
					list = sm.getResultAsList();
				} else {
					Logger.log(sm.getDescription());
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		} else {
			list = dbSelect(dbSourceId, sql, putResult);
		}
		return list;
	}
	
	public <T> List<T> dbSelect(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return parseList(dbSelect(dbSourceId, sqlId, sqlParams, putResult), clazz);
	}
	
	public StatuscodeTypeMap<List<MapValue>> dbSelectMap(String dbSourceId, String sql) {
		return dbSelectMap(dbSourceId, sql, defaultPutResult);
	}
	
	public StatuscodeTypeMap<List<MapValue>> dbSelectMap(String dbSourceId, String sql, PutResultInterface putResult) {
		int code = 0;
		List<MapValue> data = dbSelect(dbSourceId, sql, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, data);
	}

	public <T> StatuscodeTypeMap<List<T>> dbSelectMap(String dbSourceId, String sql, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(parseList(dbSelect(dbSourceId, sql, putResult), clazz));
	}
	
	public StatuscodeTypeMap<List<MapValue>> dbSelectMap(String dbSourceId, String sqlId, MapValue sqlParams) {
		return dbSelectMap(dbSourceId, sqlId, sqlParams, null);
	}
	
	public StatuscodeTypeMap<List<MapValue>> dbSelectMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult) {
		int code = 0;
		List<MapValue> data = dbSelect(dbSourceId, sqlId, sqlParams, putResult);
		if (data != null) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, data);
	}
	
	public <T> StatuscodeTypeMap<List<T>> dbSelectMap(String dbSourceId, String sqlId, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelect(dbSourceId, sqlId, sqlParams, putResult, clazz));
	}
	
	public <T> PageListResultStruct<T> dbSelectPage(String dbSourceId, String sqlId, String countSqlId, String totalSqlId, int pageSize, int page, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		if (page < 1) {
			page = 1;
		}
		if (pageSize < 1) {
			pageSize = 20;
		}
		/* 整理后的页码、每页记录数和起始行, 供 SQL 模板引用. */
		sqlParams = MapUtil.clone(sqlParams);
		sqlParams.put("__page", page);
		sqlParams.put("__pageSize", pageSize);
		sqlParams.put("__limitBegin", (page - 1) * pageSize);
		List<T> list = dbSelect(dbSourceId, sqlId, sqlParams, putResult, clazz);
		int recordCount = NumberUtil.parseInt(dbSelectOneData(dbSourceId, countSqlId, sqlParams));
		int pageCount = (int) Math.ceil((double) recordCount / pageSize);
		PageCountStruct countProp = new PageCountStruct();
		countProp.setPage(page);
		countProp.setPageSize(pageSize);
		countProp.setPageCount(pageCount);
		countProp.setRecordCount(recordCount);
		MapValue total = new MapValue();
		if (! StringUtil.isEmpty(totalSqlId)) {
			total = dbSelectOne(dbSourceId, totalSqlId, sqlParams);
		} else if (list != null && list.size() > 0) {
			/* 未指定合计 SQL 时, 累加当前页各数值字段. */
			for (T item : list) {
				if (item instanceof MapValue) {
					MapValue map = (MapValue) item;
					Iterator<String> keys = map.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = map.get(key);
						if (value instanceof Number) {
							Number totalValue = (Number) total.get(key);
							if (totalValue == null) {
								totalValue = 0;
							}
							double doubleValue = NumberUtil.parseDouble(value);
							double doubleTotalValue = totalValue.doubleValue();
							total.put(key, doubleValue + doubleTotalValue);
						}
					}
				}
			}
		}
		if (total == null) {
			total = new MapValue();
		}
		PageListResultStruct<T> resultProp = new PageListResultStruct<>();
		resultProp.setList(list);
		resultProp.setCount(countProp);
		resultProp.setTotal(total);
		return resultProp;
	}
	
	public StatuscodeTypeMap<PageListResultStruct<MapValue>> dbSelectPageMap(String dbSourceId, String sqlId, String countSqlId, String totalSqlId, int pageSize, int page, MapValue sqlParams, PutResultInterface putResult) {
		return StatuscodeTypeMap.instance(dbSelectPage(dbSourceId, sqlId, countSqlId, totalSqlId, pageSize, page, sqlParams, putResult, MapValue.class));
	}
	
	public <T> StatuscodeTypeMap<PageListResultStruct<T>> dbSelectPageMap(String dbSourceId, String sqlId, String countSqlId, String totalSqlId, int pageSize, int page, MapValue sqlParams, PutResultInterface putResult, Class<T> clazz) {
		return StatuscodeTypeMap.instance(dbSelectPage(dbSourceId, sqlId, countSqlId, totalSqlId, pageSize, page, sqlParams, putResult, clazz));
	}

	public ResultSet dbUpdatable(String dbSourceId, String sql) {
		try {
			return useDBSource(dbSourceId).updatable(sql);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
	
	public ResultSet dbUpdatable(String dbSourceId, String sqlId, MapValue sqlParams) {
		try {
			return dbUpdatable(dbSourceId, getSql(sqlId, sqlParams));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
	
	public int dbUpdate(String dbSourceId, String sql) {
		try {
			return useDBSource(dbSourceId).update(sql);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		return 0;
	}
	
	public int dbUpdate(String dbSourceId, String sqlId, MapValue sqlParams) {
		try {
			return dbUpdate(dbSourceId, getSql(sqlId, sqlParams));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return 0;
	}
	
	public StatuscodeTypeMap<Integer> dbUpdateMap(String dbSourceId, String sql) {
		int result = 0;
		try {
			result = useDBSource(dbSourceId).update(sql);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		return StatuscodeTypeMap.instance(result > 0 ? 1 : 0, result);
	}
	
	public StatuscodeTypeMap<Integer> dbUpdateMap(String dbSourceId, String sqlId, MapValue sqlParams) {
		int result = dbUpdate(dbSourceId, sqlId, sqlParams);
		return StatuscodeTypeMap.instance(result > 0 ? 1 : 0, result);
	}
	
	public int dbInsertReturnId(String dbSourceId, String sql) {
		try {
			return useDBSource(dbSourceId).insertReturnId(sql);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		return 0;
	}
	
	public int dbInsertReturnId(String dbSourceId, String sqlId, MapValue sqlParams) {
		try {
			return dbInsertReturnId(dbSourceId, getSql(sqlId, sqlParams));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return 0;
	}
	
	public StatuscodeTypeMap<Integer> dbInsertReturnIdMap(String dbSourceId, String sql) {
		int code = 0;
		int result = dbInsertReturnId(dbSourceId, sql);
		if (result > 0) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, result);
	}
	
	public StatuscodeTypeMap<Integer> dbInsertReturnIdMap(String dbSourceId, String sqlId, MapValue sqlParams) {
		int code = 0;
		int result = dbInsertReturnId(dbSourceId, sqlId, sqlParams);
		if (result > 0) {
			code = 1;
		}
		return StatuscodeTypeMap.instance(code, result);
	}
	
	public synchronized double dbGetMaxValue(String dbSourceId, String sqlId, MapValue sqlParams) {
		return NumberUtil.parseDouble(dbSelectOneData(dbSourceId, sqlId, sqlParams));
	}
	
	public synchronized double dbGetMaxValue(String dbSourceId, String table, String column) {
		MapValue sqlParams = new MapValue();
		sqlParams.put("table", table);
		sqlParams.put("column", column);
		String sql = StringUtil.substitute("SELECT MAX(`{column}`) FROM `{table}` LIMIT 1;", sqlParams);
		return NumberUtil.parseDouble(dbSelectOneData(dbSourceId, sql));
	}
	
	public int[] dbTransaction(String dbSourceId, String[] sqls) {
		return dbTransaction(dbSourceId, sqls, new boolean[sqls.length]);
	}
	
	public int[] dbTransaction(String dbSourceId, String[] sqlIds, MapValue[] sqlParams) {
		return dbTransaction(StringUtil.repeat(dbSourceId, sqlIds.length), sqlIds, sqlParams, new boolean[sqlIds.length]);
	}
	
	public int[] dbTransaction(String[] dbSourceIds, String[] sqlIds, MapValue[] sqlParams) {
		return dbTransaction(dbSourceIds, sqlIds, sqlParams, new boolean[dbSourceIds.length]);
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionMap(String dbSourceId, String[] sqls) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceId, sqls));
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionMap(String dbSourceId, String[] sqlIds, MapValue[] sqlParams) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceId, sqlIds, sqlParams));
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionMap(String[] dbSourceIds, String[] sqlIds, MapValue[] sqlParams) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceIds, sqlIds, sqlParams));
	}
	
	public int[] dbTransactionReturnId(String dbSourceId, String[] sqls, boolean[] returns) {
		return dbTransaction(dbSourceId, sqls, returns);
	}
	
	public int[] dbTransactionReturnId(String dbSourceId, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		return dbTransaction(dbSourceId, sqlIds, sqlParams, returns);
	}
	
	public int[] dbTransactionReturnId(String[] dbSourceIds, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		return dbTransaction(dbSourceIds, sqlIds, sqlParams, returns);
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionReturnIdMap(String dbSourceId, String[] sqls, boolean[] returns) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceId, sqls, returns));
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionReturnIdMap(String dbSourceId, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceId, sqlIds, sqlParams, returns));
	}
	
	public StatuscodeTypeMap<int[]> dbTransactionReturnIdMap(String[] dbSourceIds, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		return StatuscodeTypeMap.instance(dbTransaction(dbSourceIds, sqlIds, sqlParams, returns));
	}
	
	private int[] dbTransaction(String dbSourceId, String[] sqls, boolean[] returns) {
		try {
			return useDBSource(dbSourceId).transactionReturnId(sqls, returns);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		}
		return new int[sqls.length];
	}
	
	private int[] dbTransaction(String dbSourceId, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		return dbTransaction(StringUtil.repeat(dbSourceId, sqlIds.length), sqlIds, sqlParams, returns);
	}
	
	private int[] dbTransaction(String[] dbSourceIds, String[] sqlIds, MapValue[] sqlParams, boolean[] returns) {
		int size = NumberUtils.min(dbSourceIds.length, sqlIds.length, sqlParams.length);
		int[] result = new int[size];
		boolean allRight = true;
		Statement[] stmts = new Statement[size];
		Connection[] conns = new Connection[size];
		/* 前面各语句的结果, 供后续 SQL 模板引用. */
		MapValue previousResults = new MapValue();
		try {
			try {
				for (int i = 0; i < size; i++) {
					try {
						/* 同一数据源的语句共用一个连接. */
						Statement stmt = null;
						for (int j = 0; j < i; j++) {
							if (dbSourceIds[j].equals(dbSourceIds[i])) {
								stmt = stmts[j];
							}
						}
						if (stmt == null) {
							stmt = useDBSource(dbSourceIds[i]).getUpdatableStatement();
						}
						Connection stmtConn = stmt.getConnection();
						stmts[i] = stmt;
						conns[i] = stmtConn;
						String sqlId = sqlIds[i];
						boolean returnId = returns[i];
						MapValue itemSqlParams = MapUtil.clone(sqlParams[i]);
						itemSqlParams.put("__results", previousResults);
						String sql = getSql(sqlId, itemSqlParams);
						Logger.log(sql);
						stmtConn.setAutoCommit(false);
						int updateCount = 0;
						if (returnId) {
							updateCount = stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
							ResultSet keys = null;
							try {
								keys = stmt.getGeneratedKeys();
								if (keys.next()) {
									updateCount = keys.getInt(1);
								}
							} finally {
								if (keys != null) {
									keys.close();
								}
							}
						} else {
							updateCount = stmt.executeUpdate(sql);
						}
						previousResults.put(sqlId, updateCount);
						previousResults.put("__rs_" + (i + 1), updateCount);
						result[i] = updateCount;
						if (updateCount == 0) {
							allRight = false;
							break;
						}
					} catch (SQLException | RuntimeException e) {
						Logger.printStackTrace(e);
						allRight = false;
						break;
					}
				}
				/* 全部成功才提交, 否则全部回滚. */
				if (allRight) {
					for (int i = 0; i < size; i++) {
						Connection connection = conns[i];
						if (connection != null) {
							connection.commit();
						}
					}
				} else {
					for (int i = 0; i < size; i++) {
						Connection connection = conns[i];
						if (connection != null) {
							connection.rollback();
						}
					}
				}
			} catch (SQLException e) {
				Logger.printStackTrace(e);
			}
		} finally {
			for (int i = 0; i < size; i++) {
				Connection conn = conns[i];
				if (conn != null) {
					try {
						conn.setAutoCommit(true);
					} catch (SQLException e) {
						Logger.printStackTrace(e);
					}
				}
				Database.close(stmts[i]);
			}
		}
		return result;
	}
	
	public <T> T parse(Object data, Class<T> clazz) {
		if (data == null) return null;
		try {
			return JSON.parseObject(JSON.toJSONString(data), clazz);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
	
	public <T> List<T> parseList(Object data, Class<T> clazz) {
		if (data == null) return null;
		try {
			return JSON.parseArray(JSON.toJSONString(data), clazz);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
	
	private static Responsor instance;
	
	public static Responsor getInstance() {
		if (instance == null) {
			instance = new Responsor(null, null);
			instance.useDefault();
		}
		return instance;
	}
	
}
