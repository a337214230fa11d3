package com.yy.web.response.format.build;

import com.yy.statuscode.StatuscodeMap;

public interface BuildInterface {
	public Object build(StatuscodeMap result);
}
