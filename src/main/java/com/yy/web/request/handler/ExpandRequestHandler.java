package com.yy.web.request.handler;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.web.WebSite;
import com.yy.web.config.WebConfig;
import com.yy.web.filereader.FileReaderBase;
import com.yy.web.request.abstracts.ExpandRequestAbstract;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * expand 插件资源请求处理，输出 web 根目录 expand/ 下对应的文件
 */
public class ExpandRequestHandler extends ExpandRequestAbstract {

	public ExpandRequestHandler(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public boolean filter() { //过滤器
		return true;
	}

	@Override
	public StatuscodeTypeMap<byte[]> doRequest() {
		StatuscodeTypeMap<byte[]> sm = new StatuscodeTypeMap<byte[]>();
		String root = WebConfig.getSystemPath() + WebSite.PATH_EXPAND + "/";
		File file = new File(root + getUri());
		byte[] data = UploadRequestHandler.isWithinRoot(root, file) ? new FileReaderBase(getFactoryKey()).read(file) : null;
		if (data != null) {
			sm.setCode(1);
			sm.setResult(data);
			outContent = data;
		} else {
			sm.setDescription("获取资源失败");
			getResponse().setStatus(404); //直接404
			outContent = new byte[0];
		}
		return sm;
	}

}
