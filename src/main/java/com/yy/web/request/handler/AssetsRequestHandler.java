package com.yy.web.request.handler;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.web.filereader.AssetsFileReader;
import com.yy.web.request.abstracts.AssetsRequestAbstract;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * assets 静态资源请求处理
 */
public class AssetsRequestHandler extends AssetsRequestAbstract {

	public AssetsRequestHandler(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public boolean filter() { //过滤器
		return true;
	}

	@Override
	public StatuscodeTypeMap<byte[]> doRequest() {
		StatuscodeTypeMap<byte[]> sm = new StatuscodeTypeMap<byte[]>();
		byte[] data = new AssetsFileReader(getFactoryKey()).readUriFile(getUri());
		if (data != null) {
			sm.setCode(1);
			sm.setResult(data);
		} else {
			sm.setDescription("获取资源失败");
			getResponse().setStatus(404); //直接404
		}
		outContent = data;
		return sm;
	}

}
