package com.yy.web.request.annotation;

import com.yy.web.request.annotation.enums.ParamType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ApiParam {

	String name();
	
	ParamType type() default ParamType.STRING;
	
	boolean must() default true;
	
	String defaultValue() default "";
}
