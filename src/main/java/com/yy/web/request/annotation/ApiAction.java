package com.yy.web.request.annotation;

import com.yy.web.request.annotation.enums.Method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiAction {
	
	boolean login() default false;
	
	boolean admin() default false;
	
	boolean sysadmin() default false;
	
	int permission() default 0;
	
	Method[] methods() default {};	
	
	ApiParam[] params() default {};
	
	String[] whiteParams() default {};
	
	String[] blackParams() default {};
	
	String checkTokenFromServer() default "";
	
	boolean disabled() default false;
}
