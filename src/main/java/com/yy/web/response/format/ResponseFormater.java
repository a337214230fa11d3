package com.yy.web.response.format;

import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapUtil;
import com.yy.util.StringUtil;
import com.yy.util.http.HttpContentType;
import com.yy.web.WebSite;
import com.yy.web.response.format.build.ExcelBuilder;
import com.yy.web.response.format.build.JsonBuilder;
import com.yy.web.response.format.build.JsonpBuilder;
import com.yy.web.response.format.build.TextBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseFormater extends WebSite {
    public static final String JSONP = "jsonp";
    public static final String EXCEL = "excel";
    public static final String JSON = "json";
    public static final String JPG = "jpg";
    public static final String PNG = "png";
    public static final String TEXT = "text";
    public static final String BYTE = "byte";
	private static Map<String, String> extContentTypes;
	private static String emptyContentType;
	private static String otherContentType;
	
	private StatuscodeMap result;
	
	static {
		ResponseFormater.addDefaultExtContentTypes();
		
		ResponseFormater.setEmptyContentType(ResponseFormater.JSON);
		ResponseFormater.setOtherContentType(ResponseFormater.BYTE);
	}
	
	public ResponseFormater(HttpServletRequest request, HttpServletResponse response, StatuscodeMap result) {
		super(request, response);
		this.result = result;
		
	}

    private String getDataTypeParam() {
    	return getStringParam("__dataType").toLowerCase();
    }
    
    public Map<String, String> getHeaders() {
    	Map<String, String> headers = new HashMap<String, String>();
    	
    	String type = getDataTypeParam();
    	if (type.equals(ResponseFormater.EXCEL)) {
    		headers = MapUtil.merge(headers, getExcelHeaders());
    	}
    	
    	return headers;
    }
    
    protected Map<String, String> getExcelHeaders() {
    	Map<String, String> headers = new HashMap<String, String>();
    	
    	String filename = getStringParam("filename");
		// keep the header value well-formed
		filename = filename.replaceAll("[\\r\\n\"]", "");
		if (filename.isEmpty()) {
			filename = "excel";
		}
		filename = filename + ".xlsx";
		
		headers.put("Content-Disposition", new StringBuilder().append("attachment; filename=\"").append(filename).append("\"").toString());
    	
    	return headers;
    }

    public static String getContentType(String ext) {
    	if (StringUtil.isEmpty(ext)) {
    		return emptyContentType;
    	}
    	
    	String contentType = ResponseFormater.extContentTypes.get(ext.toLowerCase());
    	if (!StringUtil.isEmpty(contentType)) {
    		return contentType;
    	}
    	
    	return otherContentType;		
    }

	public String getContentType() {
		return ResponseFormater.getContentType(getDataTypeParam());
	}

    public byte[] getContent() {
    	byte[] content = null;
    	String type = getDataTypeParam();
    	
    	if (type.isEmpty() || type.equals(ResponseFormater.JSON)) {
    		content = buildJson();
    	
    	} else if (type.equals(ResponseFormater.JSONP)) {
    		content = buildJsonp();
    	
    	} else if (type.equals(ResponseFormater.EXCEL)) {
    		content = buildExcel();
    	
    	} else if (type.equals(ResponseFormater.JPG)) {
    		content = this.result.getResultAsByte();
    	
    	} else if (type.equals(ResponseFormater.PNG)) {
    		content = this.result.getResultAsByte();
    	
    	} else if (type.equals(ResponseFormater.TEXT)) {
    		content = buildText();
    	
    	} else if (type.equals(ResponseFormater.BYTE)) {
    		content = this.result.getResultAsByte();
    	
    	} else {
    		content = this.result.getResultAsByte();
    	}
    	
    	return content;
    }

    protected byte[] buildJson() {
    	JsonBuilder builder = new JsonBuilder(getRequest(), getResponse());
    	copyTo(builder);
    	return builder.build(result);
    }

    protected byte[] buildJsonp() {
    	JsonpBuilder builder = new JsonpBuilder(getRequest(), getResponse());
    	copyTo(builder);
    	return builder.build(result);
    }

    protected byte[] buildExcel() {
    	ExcelBuilder builder = new ExcelBuilder(getRequest(), getResponse());
    	copyTo(builder);
    	return builder.build(result);
    }

    protected byte[] buildText() {
    	TextBuilder builder = new TextBuilder(getRequest(), getResponse());
    	copyTo(builder);
    	return builder.build(result);
    }
    
    private static void addDefaultExtContentTypes() {
    	ResponseFormater.extContentTypes = MapUtil.clone(
    		HttpContentType.getAll()
    	);
    }
    
    public static void setExtContentTypes(Map<String, String> extContentTypes) {
    	ResponseFormater.extContentTypes = extContentTypes;
    }
    
    public static void addExtContentType(String ext, String contentType) {
    	ResponseFormater.extContentTypes.put(ext.toLowerCase(), contentType);
    }
    
    public static void removeExtContentType(String ext) {
    	ResponseFormater.extContentTypes.remove(ext.toLowerCase());
    }

    public static void setEmptyContentType(String ext) {
    	emptyContentType = getContentType(ext);
    }

    public static void setOtherContentType(String ext) {
    	otherContentType = getContentType(ext);
    }
    
}
