package com.yy.web.request.annotation.enums;

public enum ParamType {
	
	STRING,
	STRING_ARRAY,
	INT,
	INT_ARRAY,
	LONG,
	DOUBLE,
	BOOLEAN,
	DATETIME,
	DATE,
	TIME
	
}
