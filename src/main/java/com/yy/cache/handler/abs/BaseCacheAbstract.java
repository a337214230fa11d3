/*
 * Base for caches that hold data of type T behind a handle of type H, keeping the CacheConfig
 * given at construction. Subclasses supply getCache and reloadCache and can read the data class
 * through getTClass; filter is a shared list helper.
 */
package com.yy.cache.handler.abs;

import com.yy.cache.CacheConfig;
import com.yy.util.list.ListFilter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存抽象类的基类
 *
 * @param <T> 数据类型
 * @param <H> 缓存句柄类型
 */
public abstract class BaseCacheAbstract<T, H> {
	private final CacheConfig config;
	/**
	 * Handle slot for subclasses; nothing here assigns it.
	 */
	protected H cache;

	public BaseCacheAbstract(CacheConfig config) {
		this.config = config;
	}

	public CacheConfig getConfig() {
		return config;
	}

	/**
	 * 获取缓存句柄（不存在时创建）
	 */
	public abstract H getCache();

	/**
	 * 重新加载缓存
	 */
	public abstract void reloadCache();

	/**
	 * 获取数据类型：沿父类向上查找子类为 T 指定的实际类型
	 * @return 未指定时返回 Object.class
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> getTClass() {
		// Maps each type variable met while climbing the hierarchy to the actual type its subclass
		// gave. Example: B extends A<String> and A<X> extends BaseCacheAbstract<X, Object> give X
		// to String at B, then T to String at A.
		Map<TypeVariable<?>, Type> vars = new HashMap<>();
		Class<?> cls = getClass();
		while (cls != BaseCacheAbstract.class) {
			Type sup = cls.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
				TypeVariable<?>[] params = cls.getSuperclass().getTypeParameters();
				for (int i=0; i<params.length; i++) {
					Type arg = args[i];
					// An argument that is itself a type variable is replaced by the type already
					// found for it lower down; one never resolved stays a variable and ends as
					// Object.
					vars.put(params[i], vars.containsKey(arg) ? vars.get(arg) : arg);
				}
			}
			cls = cls.getSuperclass();
		}
		Type type = vars.get(BaseCacheAbstract.class.getTypeParameters()[0]);
		if (type instanceof ParameterizedType) {
			// A parameterized argument such as List<String> yields its raw class, List.
			type = ((ParameterizedType) type).getRawType();
		}
		return (Class<T>) (type instanceof Class ? type : Object.class);
	}

	/**
	 * 通过filter对数组进行过滤
	 * @param list 数据
	 * @param filter 过滤器
	 * @return 过滤后的数据，list为null时返回null
	 */
	public List<T> filter(List<T> list, ListFilter<T> filter) {
		if (list == null) {
			return null;
		}
		// A new list is built and the input is left unchanged; an empty input gives an empty list.
		List<T> newList = new ArrayList<>();
		int l = list.size();
		for (int i=0; i<l; i++) {
			T item = list.get(i);
			// The filter also receives the index and the original list.
			if (filter.filter(item, i, list)) {
				newList.add(item);
			}
		}
		return newList;
	}
}
