package com.yy.web.request.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiClass {
	
	// 接口uri路径 
	String path() default "";
	
	// 是否RESTfulAPI接口，如果是，需要指定实体类型
	boolean restful() default false;

	ApiRESTful RESTful() default @ApiRESTful(dbSource = "",table = "");
}
