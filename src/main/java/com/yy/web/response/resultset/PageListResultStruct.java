package com.yy.web.response.resultset;

import com.alibaba.fastjson.JSONObject;
import com.yy.util.MapValue;

import java.util.HashMap;
import java.util.List;

public class PageListResultStruct<T> {
    public static final String LIST_KEY = "list";
    public static final String COUNT_KEY = "count";
    public static final String TOTAL_KEY = "total";

    private List<T> list;
    private PageCountStruct count;
    private MapValue total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public PageCountStruct getCount() {
        return count;
    }

    public void setCount(PageCountStruct count) {
        this.count = count;
    }

    public MapValue getTotal() {
        return total;
    }

    public void setTotal(MapValue total) {
        this.total = total;
    }

    public MapValue toMap() {
        MapValue data = new MapValue(new HashMap<>());
        data.put(LIST_KEY, getList());
        data.put(COUNT_KEY, getCount());
        data.put(TOTAL_KEY, getTotal());

        return data;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(toMap());
    }
}
