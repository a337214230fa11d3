package com.yy.web.response;

import com.yy.util.ArrayUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.util.List;

public class QueryParamsStruct {
	private MapValue params;
	private List<String[]> sort;
	private int page;
	private int pageSize;
	private int limitBegin;
	private int limit;
	
	private String[] decodeParams;
	
	public static QueryParamsStruct instance(MapValue params) {
		QueryParamsStruct queryParams = new QueryParamsStruct();
		queryParams.setParams(params);
		return queryParams;
	}
	
	public static QueryParamsStruct instance(String paramKey, Object paramValue) {
		MapValue params = new MapValue();
		params.put(paramKey, paramValue);
		return instance(params);
	}

	public MapValue getParams() {
		return params;
	}

	public void setParams(MapValue params) {
		this.params = params;
	}

	public List<String[]> getSort() {
		return sort;
	}

	public void setSort(List<String[]> sort) {
		this.sort = sort;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getLimitBegin() {
		return limitBegin;
	}

	public void setLimitBegin(int limitBegin) {
		this.limitBegin = limitBegin;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String[] getDecodeParams() {
		return decodeParams;
	}

	public void setDecodeParams(String[] decodeParams) {
		this.decodeParams = decodeParams;
	}

	public void setBeginAndParam(String column, String beginValue,
			boolean beginEqual, String endValue, boolean endEqual) {
		if (StringUtil.isEmpty(column)) {
			return;
		}
		StringBuffer buffer = new StringBuffer("$$B");
		if (beginEqual) {
			buffer.append("[");
		} else {
			buffer.append("(");
		}
		if (!StringUtil.isEmpty(beginValue)) {
			buffer.append(beginValue);
		}
		buffer.append(",");
		if (!StringUtil.isEmpty(endValue)) {			
			buffer.append(endValue);
		}
		if (endEqual) {
			buffer.append("]");
		} else {
			buffer.append(")");
		}
		
		MapValue params = getParams();
		if (params == null) {
			params = new MapValue();
			setParams(params);
		}
		
		params.put(column, buffer.toString());
		
	}

	public void setInParam(String column, String values) {
		setInOrNotInParam("I", column, values);
	}

	public void setInParam(String column, int[] values) {
		setInOrNotInParam("I", column, values);
	}

	public void setInParams(String column, String[] values) {
		setInOrNotInParams("I", column, values);
	}

	public void setNotInParam(String column, String values) {
		setInOrNotInParam("N", column, values);
	}

	public void setNotInParam(String column, int[] values) {
		setInOrNotInParam("N", column, values);
	}

	public void setNotInParams(String column, String[] values) {
		setInOrNotInParams("N", column, values);
	}

	private void setInOrNotInParam(String type, String column, String values) {
		if (StringUtil.isEmpty(column) || StringUtil.isEmpty(values)) {
			return;
		}
		
		MapValue params = getParams();
		if (params == null) {
			params = new MapValue();
			setParams(params);
		}
		params.put(column, new StringBuilder("$$").append(type).append("(")
				.append(values).append(")").toString());
	}

	private void setInOrNotInParam(String type, String column, int[] values) {
		setInOrNotInParam(type, column, ArrayUtil.join(values));
	}

	private void setInOrNotInParams(String type, String column, String[] values) {
		if (values == null || values.length <= 0) {
			return;
		}
		
		setInOrNotInParam(type, column, ArrayUtil.join(values));
	}
}
