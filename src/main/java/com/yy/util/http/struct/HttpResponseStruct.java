package com.yy.util.http.struct;

import com.alibaba.fastjson.annotation.JSONField;
import com.yy.statuscode.StatuscodeMap;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 请求返回包装
 *
 */
public class HttpResponseStruct {
	/**
	 * 请求状态码
	 */
	private int	statusCode;
	
	/**
	 * 请求返回的ContentType
	 */
	private String contentType;
	
	/**
	 * 请求返回的headers
	 */
	private List<HttpHeaderStruct> headers = new ArrayList<>();
	
	/**
	 * 请求返回的字符串数据
	 */
	private String	stringData;
	
	/**
	 * 请求返回的字节数据
	 */
	private byte[]	byteData;
	
	
	public HttpResponseStruct() {}
	
	public HttpResponseStruct(int statusCode,String stringData) {
		this.statusCode = statusCode;
		this.stringData = stringData;
	}
	
	public HttpResponseStruct(int statusCode,byte[] byteData) {
		this.statusCode = statusCode;
		this.byteData = byteData;
	}
	
	public HttpResponseStruct(int statusCode,List<HttpHeaderStruct> headers, String stringData) {
		this.statusCode = statusCode;
		this.stringData = stringData;
		this.headers = headers != null ? headers : new ArrayList<>();
	}
	
	public HttpResponseStruct(int statusCode,List<HttpHeaderStruct> headers, byte[] byteData) {
		this.statusCode = statusCode;
		this.byteData = byteData;
		this.headers = headers != null ? headers : new ArrayList<>();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContentType() {
		if(contentType == null && headers!=null){
			for (Iterator<HttpHeaderStruct> iterator = headers.iterator(); iterator.hasNext();) {
				HttpHeaderStruct item = iterator.next();
				String name = item.getName();
				if(name.equalsIgnoreCase("content-type") || name.equalsIgnoreCase("contenttype")){
					contentType = item.getValue();
				}
			}
		}
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public List<HttpHeaderStruct> getHeaders() {
		return headers;
	}

	public void setHeaders(List<HttpHeaderStruct> headers) {
		this.headers = headers;
	}
	
	public String getHeader(String name){
		List<HttpHeaderStruct> headers = this.getHeaders();
		if(headers != null){
			for (Iterator<HttpHeaderStruct> iterator = headers.iterator(); iterator.hasNext();) {
				HttpHeaderStruct httpHeaderStruct = iterator.next();
				if(httpHeaderStruct.getName().equalsIgnoreCase(name)){
					return httpHeaderStruct.getValue();
				}
			}
		}
		return null;
	}
	
	public List<String> getHeaderList(String name){
		List<String> list = new ArrayList<>();
		List<HttpHeaderStruct> headers = this.getHeaders();
		if(headers != null){
			for (Iterator<HttpHeaderStruct> iterator = headers.iterator(); iterator.hasNext();) {
				HttpHeaderStruct httpHeaderStruct = iterator.next();
				if(httpHeaderStruct.getName().equalsIgnoreCase(name)){
					list.add(httpHeaderStruct.getValue());
				}
			}
			return list;
		}
		return list;
	}
	
	public String getSetCookieHeaderValue(String name){
		List<String> names = new ArrayList<>();
		names.add(name);
		Map<String, String> map = this.getSetCookieHeaderValues(names);
		if(map!=null && !map.isEmpty()){
			return map.get(name);
		}
		return null;
	}
	
	public Map<String, String> getSetCookieHeaderValues(List<String> names){
		Map<String, String> map = new HashMap<>();
		List<HttpHeaderStruct> headers = this.getHeaders();
		if(headers != null){
			for (Iterator<String> iteratorName = names.iterator(); iteratorName.hasNext();) {
				String item = iteratorName.next();
				String value = null;
				for (Iterator<HttpHeaderStruct> iterator = headers.iterator(); iterator.hasNext();) {
					HttpHeaderStruct httpHeaderStruct = iterator.next();
					String structName = httpHeaderStruct.getName();
					if(structName!=null && structName.equalsIgnoreCase("set-cookie")){
						value = httpHeaderStruct.getValue();
						if(value!=null){
							value = value.trim();
							if(value.startsWith(item+"=")){
								Pattern p = Pattern.compile(item+"\\=([^;]*)");
								Matcher m = p.matcher(value);
								if (m.find()) {
									map.put(item, m.group(1));
								}
							}
						}
					}
				}
			}
			return map;
		}
		return map;
	}
	
	@JSONField(serialize=false)
	public Map<String, String> getAllSetCookieHeaderValues(){
		Map<String, String> map = new HashMap<>();
		List<HttpHeaderStruct> headers = this.getHeaders();
		if(headers != null){
			for (Iterator<HttpHeaderStruct> iterator = headers.iterator(); iterator.hasNext();) {
				HttpHeaderStruct httpHeaderStruct = iterator.next();
				String structName = httpHeaderStruct.getName();
				if(structName!=null && structName.equalsIgnoreCase("set-cookie")){
					String value = httpHeaderStruct.getValue();
					if(value!=null){
						value = value.trim();
						Pattern p = Pattern.compile("^(.*?)\\=([^;]*)");
						Matcher m = p.matcher(value);
						if (m.find()) {
							map.put(m.group(1), m.group(2));
						}
					}
				}
			}
			return map;
		}
		return map;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	public String getStringData() {
		if(stringData == null && byteData != null){
			stringData = new String(byteData, StandardCharsets.UTF_8);
		}
		return stringData;
	}
	
	public void setStringData(String stringData) {
		this.stringData = stringData;
	}
	
	@JSONField(serialize=false,deserialize=false)
	public MapValue getMapValueData() {
		return MapValue.as(getStringData());
	}
	
	@JSONField(serialize=false,deserialize=false)
	public MapValue getMapValueDataIgnorNull() {
		if(getStringData()!=null){
			return MapValue.as(getStringData());
		}
		return new MapValue();
	}
	
	public StatuscodeMap toStatuscodeMap(){
		String content = this.getStringData();
		if(!StringUtil.isEmpty(content)){
			return StatuscodeMap.parse(content);
		}
		return StatuscodeMap.faild(null);
	}
	
	public <T> StatuscodeTypeMap<T> toStatuscodeTypeMap(Class<T> clazz){
		String content = this.getStringData();
		if(!StringUtil.isEmpty(content)){
			return StatuscodeTypeMap.parse(content, clazz);
		}
		return StatuscodeTypeMap.faild(null);
	}
	
	public <T> StatuscodeTypeMap<List<T>> toStatuscodeArrayTypeMap(Class<T> clazz){
		String content = this.getStringData();
		if(!StringUtil.isEmpty(content)){
			return StatuscodeTypeMap.parseArray(content, clazz);
		}
		return StatuscodeTypeMap.faild(null);
	}
}
