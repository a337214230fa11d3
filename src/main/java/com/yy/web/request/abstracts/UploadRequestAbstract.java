package com.yy.web.request.abstracts;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.filereader.UploadFileReader;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;
import com.yy.web.webapi.dbconfig.DBConfig;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UploadRequestAbstract extends RequestRouter implements AbstractInterface {

	public static String[] EXTS = "gif,jpg,jpeg,png,mp3,wav,ogg,mp4,mpeg,webm,flv,pdf,zip,rar,doc,docx,xls,xlsx,ppt,pptx".split(",");

	public static int MAX_SIZE = 100;
	public static int MAX_PIC_SIZE =5;
	
	protected StatuscodeMap outContent;
	
	public UploadRequestAbstract(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		super(httpRequest, httpResponse);
	}
	
	@Override
	public String getUri() {
		return getRequestUploadUri();
	}

	@Override
	public String getExt() {
		return getRequestExt();
	}

	@Override
	public boolean isUri(String uri) {
		return getUri().equals(uri);
	}
	
	@Override
	public abstract StatuscodeMap doRequest();

	@Override
	public int doResponse()
	{
		HttpServletResponse response = getResponse();
		String uri = getUri();
		
		response.setContentType(getContentType());
		
		int expires = DBConfig.getValueAsInt("assets.expires");
		
		if(expires > 0){
			// 获取过去或未来 任意天内的日期
			Calendar nowTime = Calendar.getInstance(Locale.CHINA);
			nowTime.add(Calendar.DAY_OF_MONTH, expires);
			
			response.setDateHeader("Expires", nowTime.getTimeInMillis());	
		}
		
		if(uri.isEmpty()) {
			setAccessControlAllowHeaders();
				
			out(outContent.toJson());
		} else {
			out(outContent.getResultAsByte());
		}
		
		return 1;
	}
	

	public void out(byte[] content)
	{
		HttpServletResponse response = getResponse();
		
		if(content == null || content.length == 0) return;
		
		OutputStream stream = null;
		try {
			stream = response.getOutputStream();
			stream.write(content);
			stream.flush();
		} catch(Exception e) {} 
		finally {
			if(stream != null) try{ stream.close(); }catch(Exception e) {}
		}
	}
	
	public void out(String content)
	{
		HttpServletResponse response = getResponse();
		
		if(response == null || response.isCommitted()) return;
		PrintWriter out = null;
		
		try{
            out = response.getWriter();
            out.write(content);
            out.flush();
        }catch(Exception e){
        	Logger.printStackTrace(e);
        }
        finally{
        	if(out != null)
				out.close();
        }
	}
	
	public static String[] getSavePath(String factoryKey) {
		
		if( StringUtil.isEmpty(factoryKey) )
		{
			factoryKey = WebConfig.getDefaultFactory();
		}
		
		String datePathName = new SimpleDateFormat("yyMM").format(new Date());
		String dirPath = factoryKey + "/" + datePathName + "/";

		String uriPath = "upload/" + dirPath;
		String diskPath = WebConfig.formatDirRelativePath(UploadFileReader.getRoot() + dirPath);
		
		String[] path = { uriPath , diskPath };
		
		return path;
	}
}
