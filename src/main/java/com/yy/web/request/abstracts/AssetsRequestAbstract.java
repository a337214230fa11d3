package com.yy.web.request.abstracts;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.NumberUtil;
import com.yy.web.request.interfaces.AbstractInterface;
import com.yy.web.request.router.RequestRouter;
import com.yy.web.webapi.dbconfig.DBConfig;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * assets 文件/图片请求 抽像类
 * 
 */
public abstract class AssetsRequestAbstract extends RequestRouter implements AbstractInterface {

	// 默认 Assets 根名称
	public static final String DEFAULT_ROOT_NAME = "assets";
	
	private byte[] mRangeContent;
	
	// 响应输出数据
	protected byte[] outContent;
	private int mPos;
	private int mEnd = -1;
	
	public AssetsRequestAbstract(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * 该类型请求的 uri
	 * @return
	 */
	@Override
	public String getUri() {
		return getRequestAssetsUri();
	}

	/**
	 * 该类型请求的 扩展名
	 * @return
	 */
	@Override
	public String getExt() {
		return getRequestExt();
	}
	
	/**
	 * 检测uri是否匹配
	 * @return
	 */
	@Override
	public boolean isUri(String uri) {
		return getUri().equals(uri);
	}

	/**
	 * 请求处理
	 */
	@Override
	public abstract StatuscodeTypeMap<byte[]> doRequest();
	
	/**
	 * 请求相应输出
	 */
	@Override
	public int doResponse() {
		HttpServletResponse res = getResponse();
		HttpServletRequest req = getRequest();
		
		String range = req.getHeader("Range");
		
		if(range != null){
			if(getExt().equals("mp3") || getExt().equals("mp4")){
				
			}
			else{
				res.setStatus(206);
			}
			String[] bytesRange = range.replaceAll("bytes=", "").split("-");
			mPos = NumberUtil.parseInt(bytesRange[0]);
			mEnd = bytesRange.length > 1 ? NumberUtil.parseInt(bytesRange[1]) : -1;
			res.setHeader("Accept-Ranges", "bytes");
		}
		
		// 设置响应格式
		res.setContentType(getContentType());
		
		// 缓存过期设置
		int expires = DBConfig.getValueAsInt("assets.expires");
		if(expires > 0) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.add(Calendar.DAY_OF_MONTH, expires);
			res.setDateHeader("Expires", c.getTimeInMillis());
		}
		
		if(outContent != null) {
			if(mEnd < mPos || mEnd >= outContent.length) mEnd = outContent.length - 1;
			res.setHeader("Content-Length", (range != null ? mEnd + 1 - mPos : outContent.length)+"");
			if(range != null){
				StringBuffer contentRange = new StringBuffer("bytes ")
					.append(new Long(mPos).toString())
					.append("-")
					.append(new Long(mEnd).toString())
					.append("/")
					.append(new Long(outContent.length).toString());
				res.setHeader("Content-Range", contentRange.toString());
				mRangeContent = skip(outContent, mPos);
				out(mRangeContent);
			}
			else{
				out(outContent);
			}
		}
		return 1;
	}
	
	/**
	 * 请求输出
	 * @param bytes
	 */
	public void out(byte[] bytes) {
		HttpServletResponse res = getResponse();
		if(bytes == null || bytes.length==0)
			return;
		OutputStream outs = null;
		try {
			outs = res.getOutputStream();
			
			outs.write(bytes);
			outs.flush();
			
		} catch(Exception e) {
		} finally {
			if(outs != null) {
				try {
					outs.close();
				} catch(Exception e) {}
			}
		}
	}
	
	private byte[] skip(byte[] fdata, int pos) {
		mRangeContent = new byte[mEnd + 1 - pos];
		for(int i = 0; i < mRangeContent.length; i++) {
			mRangeContent[i] = fdata[i+pos];
		}
		return mRangeContent;
	}

}
