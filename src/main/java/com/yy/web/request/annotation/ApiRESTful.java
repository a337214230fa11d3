package com.yy.web.request.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ApiRESTful {
	
	String dbSource();
	
	String table();
	
	String key() default "id";
	
	boolean genKey() default false;
	
	Class<?> dataStruct() default Object.class;
	
	String querySqlId() default "";
	
	Class<?> queryDataStruct() default Object.class;
}
