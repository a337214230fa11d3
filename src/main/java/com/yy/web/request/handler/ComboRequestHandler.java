package com.yy.web.request.handler;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.web.filereader.AssetsFileReader;
import com.yy.web.request.abstracts.ComboRequestAbstract;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * combo 静态资源合并请求处理
 * 地址为逗号分隔的 assets 资源列表，如：/combo/js/a.js,js/b.js
 */
public class ComboRequestHandler extends ComboRequestAbstract {

	public ComboRequestHandler(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public boolean filter() { //过滤器
		return true;
	}

	@Override
	public StatuscodeTypeMap<String> doRequest() {
		StatuscodeTypeMap<String> sm = new StatuscodeTypeMap<String>();
		AssetsFileReader reader = new AssetsFileReader(getFactoryKey());
		StringBuilder content = new StringBuilder();
		for (String uri : getUri().split(",")) {
			uri = uri.trim();
			if (uri.isEmpty()) {
				continue;
			}
			String text = reader.readUriFileString(uri);
			if (text == null) { //跳过不存在的资源，全部不存在时 404
				continue;
			}
			if (firstAssetsExt == null) {
				int lastPointIndex = uri.lastIndexOf(".");
				firstAssetsExt = lastPointIndex > -1 ? uri.substring(lastPointIndex + 1).toLowerCase() : "";
			}
			content.append(text).append("\n");
		}
		if (firstAssetsExt == null) {
			sm.setDescription("没有请求的资源");
			outContent = null;
			return sm;
		}
		outContent = content.toString();
		sm.setCode(1);
		sm.setResult(outContent);
		return sm;
	}

}
