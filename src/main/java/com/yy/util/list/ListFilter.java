package com.yy.util.list;

import java.util.List;

public interface ListFilter<T> {
	boolean filter(T item,int location,List<T> list);
}
