package com.yy.web.response;

import com.yy.database.Database;
import com.yy.database.struct.AppSourceStruct;
import com.yy.database.struct.SourceStruct;
import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.ArrayUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.util.XXSUtil;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiRESTful;
import com.yy.web.request.annotation.enums.Method;
import com.yy.web.response.resultset.PageCountStruct;
import com.yy.web.response.resultset.PageListResultStruct;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RESTfulApiResponsor<D, QD> extends Responsor
{
	public final static String ACTION_ALL = "all";
	
	public final static String ACTION_LIST = "list";
	
	public final static String ACTION_ITEM = "item";
	
	public final static String ACTION_CREATE = "create";
	
	public final static String ACTION_MODIFY = "modify";
	
	public final static String ACTION_DELETE = "delete";
	
	/* 关键字，传入的id不能是关键字 */
	private final static List<String> KEY_WORDS = Arrays.asList(ACTION_ALL, ACTION_LIST, ACTION_ITEM, ACTION_CREATE, ACTION_MODIFY, ACTION_DELETE);
	
	/* 每页记录数 */
	public final static int NORMAL_PAGE_SIZE = 10;
	
	/* 最大每页记录数 */
	public final static int MAX_PAGE_SIZE = 1000;
	
	/* 最大LIMIT记录数 */
	public final static int MAX_LIMIT = 10000;
	
	/**
	 * 比较符
	 */
	private final static List<String> EQUAL_SYMBOLS = Arrays.asList(">", ">=", "<", "<=", "!=");
	
	private ApiClass apiClassAnno;
	
	private D dataStruct;
	
	private QD queryDataStruct;
	
	public RESTfulApiResponsor(HttpServletRequest request, HttpServletResponse response)
	{
		super(request, response);
		initGenType();
	}
	
	private void initGenType()
	{
		Type genType = this.getClass().getGenericSuperclass();
		Type[] params = genType instanceof ParameterizedType ? ((ParameterizedType) genType).getActualTypeArguments() : new Type[0];
		if(params.length == 2)
		{
			this.setDataStruct((D) params[0]);
			this.setQueryDataStruct((QD) params[1]);
		}
		else
		{
			ApiClass anno = this.getClass().getAnnotation(ApiClass.class);
			if(anno != null)
			{
				ApiRESTful restful = anno.RESTful();
				if(restful != null)
				{
					Class<?> dataStruct = restful.dataStruct();
					Class<?> queryDataStruct = restful.queryDataStruct();
					
					if(queryDataStruct == Object.class)
					{
						queryDataStruct = dataStruct;
					}
					
					this.setDataStruct((D) dataStruct);
					this.setQueryDataStruct((QD) queryDataStruct);
				}
			}
		}
	}
	
	public RESTfulApiResponsor(HttpServletRequest request, HttpServletResponse response, D dataStruct, QD queryDataStruct)
	{
		super(request, response);
		this.dataStruct = dataStruct;
		this.queryDataStruct = queryDataStruct;
	}
	
	protected String getIdParam()
	{
		ApiClass apiClass = this.getClass().getAnnotation(ApiClass.class);
		if(apiClass == null)
		{
			apiClass = this.getApiClassAnno();
		}
		String id = this.getRequestApiUri().replaceFirst(Pattern.quote(apiClass.path()), "").replace("/", "");

		/* 不能是关键字 */
		if(KEY_WORDS.indexOf(id) != -1 || id.equals(this.getCurrentAction()))
		{
			return null;
		}
		
		return cleanSqlXSS(id);
	}
	
	protected int getIdParamAsInt()
	{
		return NumberUtil.parseInt(this.getIdParam());
	}
	
	protected ApiRESTful getRESTfulAnnotation()
	{
		ApiClass apiClass = this.getClass().getAnnotation(ApiClass.class);
		if(apiClass == null)
		{
			apiClass = this.getApiClassAnno();
		}
		if(apiClass != null)
		{
			return apiClass.RESTful();
		}
		return null;
	}
	
	@Override
	public QueryParamsStruct getQueryParams()
	{
		QueryParamsStruct queryParams = super.getQueryParams();
		
		MapValue params = queryParams.getParams();
		String id = this.getIdParam();
		if(!StringUtil.isEmpty(id))
		{
			ApiRESTful annotation = this.getRESTfulAnnotation();
			if(annotation != null)
			{
				String key = annotation.key();
				Object value = params.get(key);
				if(value == null)
				{
					params.put(key, id);
				}
			}
		}
		
		return queryParams;
	}
	
	public MapValue getModifyPutParams()
	{
		MapValue params = this.getPutParams();
		if(params == null)
		{
			params = new MapValue();
		}
		
		String id = this.getIdParam();
		if(!StringUtil.isEmpty(id))
		{
			ApiRESTful annotation = this.getRESTfulAnnotation();
			if(annotation != null)
			{
				String key = annotation.key();
				params.put(key, id);
			}
		}
		
		return params;
	}
	
	@ApiAction
	public StatuscodeTypeMap<List<QD>> all()
	{
		return this.all(this.getQueryParams());
	}
	
	/**
	 * 查询符合条件的记录
	 * 
	 * @param params 查询条件
	 * @return
	 */
	public StatuscodeTypeMap<List<QD>> all(MapValue params)
	{
		return this.all(QueryParamsStruct.instance(params));
	}

	@SuppressWarnings("unchecked")
	public StatuscodeTypeMap<List<QD>> all(QueryParamsStruct queryParams)
	{
		MapValue params = queryParams.getParams();
		
		Class<QD> clazz = (Class<QD>) queryDataStruct;

		ApiRESTful annotation = this.getRESTfulAnnotation();
		
		List<QD> list = null;
		if(annotation != null)
		{
			String dbSource = annotation.dbSource();
			String querySqlId = annotation.querySqlId();
			if(StringUtil.isEmpty(querySqlId))
			{
				String sql = this.buildSelectSql(queryParams);
				list = this.dbSelect(dbSource, sql, null, clazz);
			}
			else
			{
				list = this.dbSelect(dbSource, querySqlId, params, null, clazz);
			}
		}
		return StatuscodeTypeMap.instance(list);
	}
	
	protected String buildSelectSql(QueryParamsStruct queryParams)
	{
		ApiRESTful annotation = this.getRESTfulAnnotation();
		
		String dbSource = annotation.dbSource();
		String table = annotation.table();

		MapValue params = queryParams.getParams();
		
		String[] keySigns = getDbKeySigns(dbSource);
		String keyLeftSign = keySigns[0];
		String keyRightSign = keySigns[1];
		
		StringBuffer sql = new StringBuffer()
		.append("SELECT * ")
		.append("FROM ").append(keyLeftSign).append(table).append(keyRightSign)
		;
		
		if(params != null && params.isNotEmpty())
		{
			sql.append(this.buildWhereSql(queryParams));
		}
		
		sql.append(this.buildSortSql(queryParams));
		
		sql.append(this.buildLimitSql(queryParams));
		
		sql.append(";");

		return sql.toString();
	}
	
	@SuppressWarnings("unchecked")
	protected String buildWhereSql(QueryParamsStruct queryParams)
	{
		ApiRESTful annotation = this.getRESTfulAnnotation();
		
		String dbSource = annotation.dbSource();
		
		MapValue params = queryParams.getParams();
		
		Class<QD> clazz = (Class<QD>) queryDataStruct;
		
		String[] keySigns = getDbKeySigns(dbSource);
		String keyLeftSign = keySigns[0];
		String keyRightSign = keySigns[1];
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" WHERE 1 = 1");
		
		String andTemp = " AND {leftSign}{column}{rightSign} {equal} {quo}{value}{quo}";

		Iterator<String> keys = params.keySet().iterator();
		while (keys.hasNext())
		{
			String column = keys.next();
			Object value = params.get(column);
			
			Class<?> fieldType = this.getFieldType(clazz, column);
			if(fieldType == null)
			{
				continue;
			}
			
			String quo;
			/* 字段和值都是数值或布尔类型时不加单引号 */
			if(!this.isQuoType(fieldType) && !this.isQuoType(value.getClass()))
			{
				quo = "";
			}
			else
			{
				quo = "'";
			}
			
			List<String> equals = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			
			if(value != null && value instanceof String)
			{
				String str = ((String) value).trim();
				
				/* 此处需要过滤出 - 和 , */
				str = str.replaceAll(",", "，").replaceAll("\\-", "—");
				
				/* 再安全过滤一下 */
				str = XXSUtil.sql(str);
				
				str = str.replaceAll("—", "-").replaceAll("，", ",");
				
				if(StringUtil.isEmpty(str))
				{
					continue;
				}
				
				if(str.startsWith("$$ISNULL"))
				{
					equals.add("IS NULL");
					values.add("");
					quo = "";
				}
				else if(str.startsWith("$$NOT_ISNULL"))
				{
					equals.add("IS NOT NULL");
					values.add("");
					quo = "";
				}
				else
				{
					Pattern pat = Pattern.compile("^\\$\\$(\\w|>\\=|>|<\\=|<|!\\=)(.+?)$", Pattern.CASE_INSENSITIVE);
					Matcher matcher = pat.matcher(str);
					if(matcher.find())
					{
						String type = matcher.group(1).toUpperCase();
						String mat = matcher.group(2);
						
						if(type.equals("L"))
						{
							equals.add("LIKE");
							values.add("%" + mat + "%");
						}
						else if(type.equals("B"))
						{
							pat = Pattern.compile("^([\\(\\[])(.*?),(.*?)([\\)\\]])$");
							matcher = pat.matcher(mat);
							
							// "(10,30]"
							// (表示大于，[表示大于等于
							// )表示小于，]表示小于等于
							if(matcher.find())
							{
								String beginEqual = matcher.group(1);
								String beginValue = matcher.group(2).trim();
								String endValue = matcher.group(3).trim();
								String endEqual = matcher.group(4);
								
								/* 起始值 */
								if(!StringUtil.isEmpty(beginValue))
								{
									if(beginEqual.equals("("))
									{
										equals.add(">");
									}
									else
									{
										equals.add(">=");
									}
									
									values.add(beginValue);
								}
								
								/* 终止值 */
								if(!StringUtil.isEmpty(endValue))
								{
									if(endEqual.equals(")"))
									{
										equals.add("<");
									}
									else
									{
										equals.add("<=");
									}
									values.add(endValue);
								}
							}
						}
						else if(type.equals("I") || type.equals("N"))
						{
							pat = Pattern.compile("^\\((.*?)\\)$");
							matcher = pat.matcher(mat);
							if(matcher.find())
							{
								List<String> vals = new ArrayList<String>();
								for(String val : matcher.group(1).split(","))
								{
									val = val.trim();
									if(!StringUtil.isEmpty(val))
									{
										vals.add(quo + val + quo);
									}
								}
								
								String val = ArrayUtil.join(vals.toArray(new String[vals.size()]));
								
								// $$I(4,3,2,1)
								equals.add(type.equals("I") ? "IN" : "NOT IN");
								values.add("(" + val + ")");
								
								quo = "";
							}
						}
						else if(EQUAL_SYMBOLS.indexOf(type) != -1)
						{
							equals.add(type);
							values.add(mat);
						}
					}
					else
					{
						equals.add("=");
						values.add(str);
					}
				}
			}
			else
			{
				equals.add("=");
				values.add(value);
			}
			
			int l = equals.size();
			for(int i = 0; i < l; i++)
			{
				MapValue data = new MapValue();
				data.put("equal", equals.get(i));
				data.put("leftSign", keyLeftSign);
				data.put("rightSign", keyRightSign);
				data.put("column", column);
				data.put("value", values.get(i));
				data.put("quo", quo);
				
				sql.append(StringUtil.substitute(andTemp, data));
			}
		}
		
		return sql.toString();
	}

	/**
	 * 构建排序SQL
	 * @param queryParams
	 * @return
	 */
	protected String buildSortSql(QueryParamsStruct queryParams)
	{
		StringBuffer sortSql = new StringBuffer();

		List<String[]> sort = queryParams.getSort();
		
		ApiRESTful annotation = this.getRESTfulAnnotation();
		
		String dbSource = annotation.dbSource();
		
		@SuppressWarnings("unchecked")
		Class<QD> clazz = (Class<QD>) queryDataStruct;
		
		String[] keySigns = getDbKeySigns(dbSource);
		String keyLeftSign = keySigns[0];
		String keyRightSign = keySigns[1];
		
		String sortTemp = " {split}{leftSign}{column}{rightSign} {orderBy}";
		
		if(sort != null && sort.size() > 0)
		{
			boolean split = false;
			
			for(String[] item : sort)
			{
				String column = item[0].trim();
				String orderBy = item[1].trim().toUpperCase();
				
				if(!this.hasField(clazz, column))
				{
					continue;
				}
				
				if(!orderBy.equals("DESC"))
				{
					orderBy = "ASC";
				}
				
				MapValue data = new MapValue();
				data.put("split", split ? "," : "");
				data.put("leftSign", keyLeftSign);
				data.put("rightSign", keyRightSign);
				data.put("column", column);
				data.put("orderBy", orderBy);
				
				sortSql.append(StringUtil.substitute(sortTemp, data));
				split = true;
			}
		}
		
		StringBuffer sql = new StringBuffer();
		if(sortSql.length() != 0)
		{
			sql.append(" ORDER BY").append(sortSql);
		}
		return sql.toString();
	}

	protected String buildLimitSql(QueryParamsStruct queryParams)
	{
		StringBuffer sql = new StringBuffer();
		
		int limitBegin = queryParams.getLimitBegin();
		int limit = queryParams.getLimit();
		
		if(limit == 0)
		{
			limit = MAX_LIMIT;
		}
		
		if(limit > 0)
		{
			if(limit > MAX_LIMIT)
			{
				limit = MAX_LIMIT;
			}
			
			if(limitBegin > 0)
			{
				sql.append(" LIMIT ").append(limitBegin).append(", ").append(limit);
			}
			else
			{
				sql.append(" LIMIT ").append(limit);
			}
		}
		return sql.toString();
	}
	
	protected String buildCountSql(QueryParamsStruct queryParams)
	{
		ApiRESTful annotation = this.getRESTfulAnnotation();
		
		String dbSource = annotation.dbSource();
		String table = annotation.table();

		MapValue params = queryParams.getParams();
		
		String[] keySigns = getDbKeySigns(dbSource);
		String keyLeftSign = keySigns[0];
		String keyRightSign = keySigns[1];
		
		StringBuffer sql = new StringBuffer()
		.append("SELECT COUNT(*)")
		.append(" FROM ").append(keyLeftSign).append(table).append(keyRightSign)
		;
		
		if(params != null && params.isNotEmpty())
		{
			sql.append(this.buildWhereSql(queryParams));
		}
		
		sql.append(";");

		return sql.toString();
	}
	
	@ApiAction(methods = { Method.GET })
	public StatuscodeTypeMap<PageListResultStruct<QD>> list()
	{
		return this.list(this.getQueryParams());
	}
	
	/**
	 * 分页查找
	 * @param params
	 * @return
	 */
	public StatuscodeTypeMap<PageListResultStruct<QD>> list(MapValue params)
	{
		return this.list(QueryParamsStruct.instance(params));
	}
	
	public StatuscodeTypeMap<PageListResultStruct<QD>> list(QueryParamsStruct queryParams)
	{
		int page = queryParams.getPage();
		int pageSize = queryParams.getPageSize();
		
		if(page < 1)
		{
			page = 1;
		}
		if(pageSize < 1)
		{
			pageSize = RESTfulApiResponsor.NORMAL_PAGE_SIZE;
		}
		else if(pageSize > MAX_PAGE_SIZE)
		{
			pageSize = RESTfulApiResponsor.MAX_PAGE_SIZE;
		}
		queryParams.setLimitBegin((page - 1) * pageSize);
		queryParams.setLimit(pageSize);
		
		StatuscodeTypeMap<List<QD>> allSm = this.all(queryParams);
		List<QD> list = allSm != null ? allSm.getResult() : null;
		if(list != null)
		{
			ApiRESTful annotation = this.getRESTfulAnnotation();
			
			String dbSource = annotation.dbSource();
			
			int recordCount = NumberUtil.parseInt(this.dbSelectOneData(dbSource, this.buildCountSql(queryParams)));
			
			int pageCount = (int) Math.ceil((double) recordCount / pageSize);
			PageCountStruct count = new PageCountStruct();
			count.setPage(page);
			count.setPageSize(pageSize);
			count.setPageCount(pageCount);
			count.setRecordCount(recordCount);
			
			int beginIndex = (page - 1) * pageSize;
			int endIndex = page * pageSize;
			if(beginIndex > recordCount)
			{
				beginIndex = recordCount;
			}
			if(endIndex > recordCount)
			{
				endIndex = recordCount;
			}
			
			PageListResultStruct<QD> pageResult = new PageListResultStruct<QD>();
			pageResult.setCount(count);
			pageResult.setList(list);
			
			return StatuscodeTypeMap.instance(pageResult);
		}
		return null;
	}
	
	@ApiAction
	public StatuscodeTypeMap<QD> item()
	{
		return this.item(this.getQueryParams());
	}
	
	public StatuscodeTypeMap<QD> item(MapValue params)
	{
		return this.item(QueryParamsStruct.instance(params));
	}
	
	public StatuscodeTypeMap<QD> item(QueryParamsStruct queryParams)
	{
		QD item = null;
		
		List<QD> result = this.all(queryParams).getResult();
		
		if(result != null && result.size() > 0)
		{
			item = result.get(0);
		}
		
		return StatuscodeTypeMap.instance(item);
	}
	
	@ApiAction(methods = { Method.POST })
	public StatuscodeTypeMap<D> create()
	{
		return this.create(this.getPostParams());
	}
	
	public StatuscodeTypeMap<D> create(MapValue params)
	{
		return this.create(null, params, false).getResult();
	}
	
	public TransactionReturnStruct<StatuscodeTypeMap<D>> transactionCreate(Statement stmt, MapValue params)
	{
		return this.create(stmt, params, true);
	}
	
	protected TransactionReturnStruct<StatuscodeTypeMap<D>> create(Statement stmt, MapValue params, boolean useTransaction)
	{
		StatuscodeTypeMap<D> sm = new StatuscodeTypeMap<D>();

		ResultSet result = null;
		TransactionCallback tran = null;
		
		String executeSql = null;
		
		try
		{
			@SuppressWarnings("unchecked")
			Class<D> clazz = (Class<D>) dataStruct;
			
			ApiRESTful annotation = this.getRESTfulAnnotation();
			
			if(annotation != null)
			{
				String dbSource = annotation.dbSource();
				String table = annotation.table();
				String key = annotation.key();
				boolean genKey = annotation.genKey();
				
				Object keyValue = params.get(key);
				if(keyValue == null && genKey)
				{
					params.put(key, this.genId());
				}
				
				String[] keySigns = getDbKeySigns(dbSource);
				String keyLeftSign = keySigns[0];
				String keyRightSign = keySigns[1];
				
				StringBuffer sql = new StringBuffer()
				.append("SELECT *")
				.append("  FROM ").append(keyLeftSign).append(table).append(keyRightSign)
				.append(" WHERE ").append(keyLeftSign).append(key).append(keyRightSign).append(" = '0'")
				.append(";");

				Database db = this.getDBSource().useSource(dbSource);
				
				if(stmt == null)
				{
					stmt = db.getUpdatableStatement();
					if(useTransaction)
					{
						tran = new TransactionCallback(stmt);
					}
				}
				
				executeSql = sql.toString();
				
				result = stmt.executeQuery(executeSql);
				result.moveToInsertRow();
				
				Iterator<String> columns = params.keySet().iterator();
				D item;
				
				int count = 0;
				while (columns.hasNext())
				{
					String column = columns.next();
					Object value = params.get(column);
					
					if(!this.hasField(clazz, column))
					{
						continue;
					}
					
					try
					{
						result.updateObject(column, value);
						count++;
					}
					catch(SQLException e)
					{
						Logger.log(new StringBuilder()
						.append("RESTful create 出错，但仍然继续后续操作，dbSource[")
						.append(dbSource)
						.append("] table[")
						.append(table)
						.append("]，")
						.append(e.getMessage())
						.toString()
						);
					}
				}
				
				if(count > 0)
				{
					result.insertRow();
					
					result.moveToCurrentRow();
					result.previous();
					
					List<MapValue> list = this.putResult(result);
					item = this.parse(list.get(0), clazz);
					
					sm.setCode(1);
					sm.setResult(item);
				}
				else
				{
					sm.setDescription("没有指定要插入的字段");
				}
			}
		}
		catch(SQLException e)
		{
			Logger.printStackTrace(new StringBuilder()
			.append(executeSql)
			.append(",")
			.append(params.toJSONString())
			.toString()
			, e
			);
			sm.setDescription(new StringBuilder().append("新增失败，").append(e.getMessage()).toString());
		}
		finally
		{
			if(!useTransaction)
			{
				Database.close(result);
			}
		}
		
		TransactionReturnStruct<StatuscodeTypeMap<D>> tranReturn = new TransactionReturnStruct<StatuscodeTypeMap<D>>();
		tranReturn.setResult(sm);
		tranReturn.setTran(tran);
		
		return tranReturn;
	}
	
	@ApiAction(methods = { Method.PUT })
	public StatuscodeTypeMap<D> modify()
	{
		MapValue params = this.getPutParams();
		if(params == null)
		{
			params = new MapValue();
		}
		
		String id = this.getIdParam();
		if(!StringUtil.isEmpty(id))
		{
			ApiRESTful annotation = this.getRESTfulAnnotation();
			if(annotation != null)
			{
				String key = annotation.key();
				params.put(key, id);
			}
		}
		return modify(params);
	}

	public StatuscodeTypeMap<D> modify(MapValue params)
	{
		return this.modify(null, params, false).getResult();
	}
	
	public TransactionReturnStruct<StatuscodeTypeMap<D>> transactionModify(Statement stmt, MapValue params)
	{
		return this.modify(stmt, params, true);
	}
	
	@SuppressWarnings("unchecked")
	protected TransactionReturnStruct<StatuscodeTypeMap<D>> modify(Statement stmt, MapValue params, boolean useTransaction)
	{
		StatuscodeTypeMap<D> sm = new StatuscodeTypeMap<D>();
		
		ResultSet result = null;
		TransactionCallback tran = null;
		
		String executeSql = null;
		
		try
		{
			Class<D> clazz = (Class<D>) dataStruct;
			
			ApiRESTful annotation = this.getRESTfulAnnotation();
			if(annotation != null)
			{
				String dbSource = annotation.dbSource();
				String table = annotation.table();
				String key = annotation.key();
				
				String id = cleanSqlXSS(params.getString(key));
				
				String[] keySigns = getDbKeySigns(dbSource);
				String keyLeftSign = keySigns[0];
				String keyRightSign = keySigns[1];
				
				List<String> skip = Arrays.asList(key);

				StringBuffer sql = new StringBuffer()
				.append("SELECT *")
				.append("  FROM ").append(keyLeftSign).append(table).append(keyRightSign)
				.append(" WHERE ").append(keyLeftSign).append(key).append(keyRightSign).append(" = '").append(id).append("'")
				.append(";");
				
				Database db = this.getDBSource().useSource(dbSource);
				
				if(stmt == null)
				{
					stmt = db.getUpdatableStatement();
					if(useTransaction)
					{
						tran = new TransactionCallback(stmt);
					}
				}
				
				executeSql = sql.toString();
				
				result = stmt.executeQuery(executeSql);
				if(result.next())
				{
					Iterator<String> columns = params.keySet().iterator();
					D item;
					
					int count = 0;
					while (columns.hasNext())
					{
						String column = columns.next();
						Object value = params.get(column);
						
						if(skip.indexOf(column) != -1 || !this.hasField(clazz, column))
						{
							continue;
						}
						
						try
						{
							result.updateObject(column, value);
							count++;
						}
						catch(SQLException e)
						{
							Logger.log(new StringBuilder()
							.append("RESTful modify 出错，但仍然继续后续操作，dbSource[")
							.append(dbSource)
							.append("] table[")
							.append(table)
							.append("]，")
							.append(e.getMessage())
							.toString()
							);
						}
					}
					
					if(count > 0)
					{
						result.updateRow();
						
						result.moveToCurrentRow();
						result.previous();
						
						List<MapValue> list = this.putResult(result);
						item = this.parse(list.get(0), clazz);
						
						sm.setCode(1);
						sm.setResult(item);
					}
					else
					{
						sm.setDescription("没有指定要更新的字段");
					}
				}
				else
				{
					sm.setDescription("没有记录被更新");
				}
			}
		}
		catch(SQLException e)
		{
			Logger.printStackTrace(new StringBuilder()
			.append(executeSql)
			.append(",")
			.append(params.toJSONString())
			.toString()
			, e
			);
			sm.setDescription(new StringBuilder().append("修改失败，").append(e.getMessage()).toString());
		}
		finally
		{
			if(!useTransaction)
			{
				Database.close(result);
			}
		}
		
		TransactionReturnStruct<StatuscodeTypeMap<D>> tranReturn = new TransactionReturnStruct<StatuscodeTypeMap<D>>();
		tranReturn.setResult(sm);
		tranReturn.setTran(tran);
		
		return tranReturn;
	}

	@ApiAction(methods = { Method.DELETE })
	public StatuscodeTypeMap<Integer> delete()
	{
		return this.delete(this.getIdParam());
	}
	
	public StatuscodeTypeMap<Integer> delete(String id)
	{
		return this.delete(id, false).getResult();
	}
	
	public TransactionReturnStruct<StatuscodeTypeMap<Integer>> transactionDelete(String id)
	{
		return this.delete(id, true);
	}
	
	protected TransactionReturnStruct<StatuscodeTypeMap<Integer>> delete(String id, boolean useTransaction)
	{
		StatuscodeTypeMap<Integer> sm = new StatuscodeTypeMap<Integer>();
		
		Statement stmt = null;
		TransactionCallback tran = null;
		
		String executeSql = null;
		
		try
		{
			ApiRESTful annotation = this.getRESTfulAnnotation();
			if(annotation != null)
			{
				String dbSource = annotation.dbSource();
				String table = annotation.table();
				String key = annotation.key();
				
				String[] keySigns = getDbKeySigns(dbSource);
				String keyLeftSign = keySigns[0];
				String keyRightSign = keySigns[1];
				
				Database db = this.getDBSource().useSource(dbSource);
				stmt = db.getUpdatableStatement();
				
				StringBuffer sql = new StringBuffer()
				.append("DELETE ")
				.append("  FROM ").append(keyLeftSign).append(table).append(keyRightSign)
				.append(" WHERE ").append(keyLeftSign).append(key).append(keyRightSign).append(" = '").append(id).append("'")
				.append(";");
				
				if(useTransaction)
				{
					tran = new TransactionCallback(stmt);
				}
				
				executeSql = sql.toString();
				
				int result = stmt.executeUpdate(executeSql);
				
				if(result > 0)
				{
					sm.setCode(1);
				}
				else
				{
					sm.setDescription("没有记录被删除");
				}
			}
		}
		catch(SQLException e)
		{
			Logger.printStackTrace(executeSql, e);
			sm.setDescription(new StringBuilder().append("修改失败，").append(e.getMessage()).toString());
		}
		finally
		{
			if(!useTransaction)
			{
				Database.close(stmt);
			}
		}
		
		TransactionReturnStruct<StatuscodeTypeMap<Integer>> tranReturn = new TransactionReturnStruct<StatuscodeTypeMap<Integer>>();
		tranReturn.setResult(sm);
		tranReturn.setTran(tran);
		
		return tranReturn;
	}
	
	protected boolean isQuoType(Class<?> value)
	{
		List<Class<?>> cls = Arrays.asList(int.class, Integer.class, short.class, Short.class, long.class, Long.class, float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class);
		if(cls.indexOf(value) == -1)
		{
			return true;
		}
		return false;
	}
	
	protected boolean hasField(Class<?> clazz, String field)
	{
		if(this.getFieldType(clazz, field) != null)
		{
			return true;
		}
		return false;
	}
	
	protected Class<?> getFieldType(Class<?> clazz, String field)
	{
		try
		{
			String methodName;
			if(field.length() > 1)
			{
				methodName = field.substring(0, 1).toUpperCase() + field.substring(1);
			}
			else
			{
				methodName = field.toUpperCase();
			}
			
			try
			{
				java.lang.reflect.Method method = clazz.getMethod("get" + methodName);
				return method.getReturnType();
			}
			catch(NoSuchMethodException | SecurityException e)
			{
				try
				{
					java.lang.reflect.Method method = clazz.getMethod("is" + methodName);
					return method.getReturnType();
				}
				catch(NoSuchMethodException | SecurityException ee)
				{
					return null;
				}
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	protected String[] getDbKeySigns(String dbSource)
	{
		String keyLeftSign;
		String keyRightSign;
		
		AppSourceStruct dbSourceStruct = Database.getSource(this.getFactoryKey(), dbSource);
		if(dbSourceStruct != null)
		{
			boolean isMssql = dbSourceStruct.getSourceProp().getDriver().equals(SourceStruct.SQLSERVER_DRIVER);
			
			if(!isMssql)
			{
				keyLeftSign = "`";
				keyRightSign = "`";
			}
			else
			{
				keyLeftSign = "[";
				keyRightSign = "]";
			}
		}
		else
		{
			keyLeftSign = "`";
			keyRightSign = "`";
		}
		
		String[] keySigns = { keyLeftSign, keyRightSign };
		return keySigns;
	}
	
	public ApiClass getApiClassAnno()
	{
		return apiClassAnno;
	}

	public void setApiClassAnno(ApiClass apiClassAnno)
	{
		this.apiClassAnno = apiClassAnno;
	}

	public D getDataStruct()
	{
		return dataStruct;
	}

	public void setDataStruct(D dataStruct)
	{
		this.dataStruct = dataStruct;
	}

	public QD getQueryDataStruct()
	{
		return queryDataStruct;
	}

	public void setQueryDataStruct(QD queryDataStruct)
	{
		this.queryDataStruct = queryDataStruct;
	}

	public String genId()
	{
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

}
