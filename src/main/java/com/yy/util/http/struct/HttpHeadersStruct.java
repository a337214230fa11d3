package com.yy.util.http.struct;

import java.util.ArrayList;
import java.util.Iterator;

public class HttpHeadersStruct extends ArrayList<HttpHeaderStruct> {
	private static final long serialVersionUID = 1L;
	
	public void set(HttpHeaderStruct header) {
		if(header == null){
			return;
		}
		String name = header.getName();
		String value = header.getValue();
		boolean find = false;
		for (Iterator iterator = this.iterator();iterator.hasNext();) {
			HttpHeaderStruct item = (HttpHeaderStruct) iterator.next();
			String itemName = item.getName();
			if(itemName.equalsIgnoreCase(name)){
				item.setValue(value);
				find = true;
			}
		}
		if(!find){
			this.add(header);
		}
	}
}
