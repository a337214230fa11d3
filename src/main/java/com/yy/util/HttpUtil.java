package com.yy.util;

import com.yy.log.Logger;
import com.yy.util.http.HttpContentType;
import com.yy.util.http.HttpRequestor;
import com.yy.util.http.struct.HttpHeaderStruct;
import com.yy.util.http.struct.HttpResponseStruct;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String ENCODING = "UTF-8"; // 字符集
	private static final int CONNECT_TIMEOUT = 1000 * 60; // HttpClient连接超时
	private static final int SOCKET_TIMEOUT = 1000 * 60; // Socket读写超时时间
	/**
	 * 是文本格式的返回结果Content-Type
	 */
	public static List<String> textTypeContentTypes = Arrays.asList("text/html", "application/json",
			"application/x-javascript", "text/plain", "text/xml", "text/css");

	/**
	 * HTTP Get 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doGet(String url) throws Exception {
		return doGet(url, null, null);
	}

	/**
	 * HTTP Get 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doGet(String url, Map<String, String> params) throws Exception {
		return doGet(url, null, params);
	}

	/**
	 * HTTP Get 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doGet(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
		Logger.log("HTTP GET: " + url + ", headers: " + headers + ", params: " + params);
		// 设置请求参数
		URIBuilder uriBuilder = new URIBuilder(url);
		if (params != null) {
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				uriBuilder.setParameter(entry.getKey(), entry.getValue());
			}
		}
		// 2.生成一个get请求
		HttpGet httpGet = new HttpGet(uriBuilder.build());
		// 3.设置参数
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();
		httpGet.setConfig(requestConfig);
		packageHeader(headers, httpGet); // 封装请求头
		// 获得一个httpclient对象
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// 4.发送请求， 并获取响应返回结果
		CloseableHttpResponse httpResponse = null;
		try {
			return getHttpResultStruct(httpResponse, httpClient, httpGet);
		} finally {
			// 5.释放链接
			release(httpResponse, httpClient);
		}
	}

	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPost(String url) throws Exception {
		return doPost(url, null, null);
	}

	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPost(String url, Map<String, String> params) throws Exception {
		return doPost(url, null, params);
	}

	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPost(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
		byte[] bytes = null;
		return doPost(url, headers, params, bytes);
	}

	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPost(String url, Map<String, String> headers, Map<String, String> params, String bodyContent)
			throws Exception {
		return doPost(url, headers, params, bodyContent != null ? bodyContent.getBytes() : null);
	}

	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPost(String url, Map<String, String> headers, Map<String, String> params, byte[] bodyContent)
			throws Exception {
		Logger.log("HTTP POST: " + url + ", headers: " + headers + ", params: " + params);
		// 2.生成一个post请求
		HttpPost httpPost = new HttpPost(url);
		// 3. 设置参数
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();
		httpPost.setConfig(requestConfig);
		packageHeader(headers, httpPost); // 封装请求头
		packageParam(params, httpPost); // 封装请求参数
		if (bodyContent != null) {
			httpPost.setEntity(new ByteArrayEntity(bodyContent));
		}
		// 获得一个httpclient对象
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// 4.发送
		CloseableHttpResponse httpResponse = null;
		try {
			return getHttpResultStruct(httpResponse, httpClient, httpPost);
		} finally {
			// 5.释放连接
			release(httpResponse, httpClient);
		}
	}

	/**
	 * HTTP Put
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPut(String url) throws Exception {
		return doPut(url, null);
	}

	/**
	 * HTTP Put
	 * 
	 * @param url
	 *            请求的url地址
	 * @param params
	 *            请求参数列表
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doPut(String url, Map<String, String> params) throws Exception {
		Logger.log("HTTP PUT: " + url + ", params: " + params);
		// 2.生成一个Put请求
		HttpPut httpPut = new HttpPut(url);
		// 3. 设置参数
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();
		httpPut.setConfig(requestConfig);
		packageParam(params, httpPut); // 封装请求参数
		// 获得一个httpclient对象
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// 4.发送
		CloseableHttpResponse httpResponse = null;
		try {
			return getHttpResultStruct(httpResponse, httpClient, httpPut);
		} finally {
			// 5.释放连接
			release(httpResponse, httpClient);
		}
	}

	/**
	 * HTTP Delete 删除对象
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doDelete(String url) throws Exception {
		Logger.log("HTTP DELETE: " + url);
		// 2.生成一个Delete请求
		HttpDelete httpDelete = new HttpDelete(url);
		// 3. 设置参数
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();
		httpDelete.setConfig(requestConfig);
		// 获得一个httpclient对象
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// 4.发送
		CloseableHttpResponse httpResponse = null;
		try {
			return getHttpResultStruct(httpResponse, httpClient, httpDelete);
		} finally {
			// 5.释放连接
			release(httpResponse, httpClient);
		}
	}

	/**
	 * HTTP Delete 删除对象 通过Post请求实现
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回页面内容
	 */
	public static HttpResponseStruct doDelete(String url, Map<String, String> params) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("_method", "delete");
		return doPost(url, params);
	}

	/**
	 * 封装请求头
	 * 
	 * @param params
	 * @param httpMethod
	 */
	public static void packageHeader(Map<String, String> params, HttpRequestBase httpMethod) {
		// 封装请求头
		if (params != null) {
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				// 设置到请求头到HttpRequestBase对象中
				httpMethod.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 封装请求参数
	 * 
	 * @param params
	 * @param httpMethod
	 * @throws UnsupportedEncodingException
	 */
	public static void packageParam(Map<String, String> params, HttpEntityEnclosingRequestBase httpMethod)
			throws UnsupportedEncodingException {
		// 封装请求参数
		if (params != null) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			// 设置到请求的http对象中
			httpMethod.setEntity(new UrlEncodedFormEntity(nvps, ENCODING));
		}
	}

	/**
	 * 获得响应结果
	 * 
	 * @param httpResponse
	 * @param httpClient
	 * @param httpMethod
	 * @return
	 * @throws Exception
	 */
	public static HttpResponseStruct getHttpResultStruct(CloseableHttpResponse httpResponse, CloseableHttpClient httpClient,
			HttpRequestBase httpMethod) throws Exception {
		// 执行请求
		httpResponse = httpClient.execute(httpMethod);

		// 判断网络连接状态码
		if (httpResponse != null && httpResponse.getStatusLine() != null) {
			int code = httpResponse.getStatusLine().getStatusCode();

			// 获取返回头
			List<HttpHeaderStruct> headers = new ArrayList<HttpHeaderStruct>();
			for (Header h : httpResponse.getAllHeaders()) {
				headers.add(new HttpHeaderStruct(h.getName(), h.getValue()));
			}

			// 获取返回数据
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				byte[] bytes = EntityUtils.toByteArray(entity);

				boolean textType = false;

				Header contentTypeHeader = httpResponse.getFirstHeader("Content-Type");
				if (contentTypeHeader != null) {
					String content = StringUtil.unNull(contentTypeHeader.getValue());
					if ((textTypeContentTypes.indexOf(content) != -1) || HttpContentType.isTextType(content)) {
						textType = true; // 是文本类型
					}
				}
				// 输出
				if (textType) {
					return new HttpResponseStruct(code, headers, StringUtil.newString(bytes));
				} else {
					return new HttpResponseStruct(code, headers, bytes);
				}
			}
			return new HttpResponseStruct(code, headers, ""); // 没有返回内容，如 204
		}
		return new HttpResponseStruct(500, "");
	}

	/**
	 * 释放连接
	 * 
	 * @param httpResponse
	 * @param httpClient
	 * @throws IOException
	 */
	public static void release(CloseableHttpResponse httpResponse, CloseableHttpClient httpClient) throws IOException {
		if (httpResponse != null) {
			httpResponse.close();
		}
		if (httpClient != null) {
			httpClient.close();
		}
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url) throws IOException {
		return get(url, null, null);
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @param params
	 *            参数
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url, MapValue params) throws IOException {
		return get(url, params, null);
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @param headers
	 *            Header头
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url, List<HttpHeaderStruct> headers) throws IOException {
		return get(url, null, headers);
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @param params
	 *            参数
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url, MapValue params, List<HttpHeaderStruct> headers) throws IOException {
		return get(url, params, headers, HttpRequestor.getInstance().getClient(), ENCODING);
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @param params
	 *            参数
	 * @param headers
	 *            Header头
	 * @param client
	 *            HTTP连接
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url, MapValue params, List<HttpHeaderStruct> headers, OkHttpClient.Builder client)
			throws IOException {
		return get(url, params, headers, client != null ? client.build() : null, ENCODING);
	}

	/**
	 * 获取网络链接内容
	 * 
	 * @param url
	 *            链接
	 * @param params
	 *            参数
	 * @param headers
	 *            Header头
	 * @param client
	 *            HTTP连接
	 * @param charset
	 *            字符集
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct get(String url, MapValue params, List<HttpHeaderStruct> headers, OkHttpClient client, String charset)
			throws IOException {
		if (params != null) {
			if (url.lastIndexOf("?") != -1) {
				if (!url.endsWith("?")) {
					url += "&";
				}
			} else {
				url += "?";
			}
			url += UrlUtil.param(params);
		}

		Logger.log("HTTP GET: " + url);
		Request request = new Request.Builder().url(url).get().headers(HttpRequestor.toHeaders(headers)).build();
		HttpRequestor requestor = new HttpRequestor(client);
		if (!StringUtil.isEmpty(charset)) {
			requestor.setCharset(charset);
		}
		return requestor.request(request);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url) throws IOException {
		return post(url, new MapValue());
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param data
	 *            POST数据
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, MapValue data) throws IOException {
		return post(url, data, new ArrayList<HttpHeaderStruct>());
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param data
	 *            POST参数
	 * @param headers
	 *            Header头
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, MapValue data, List<HttpHeaderStruct> headers) throws IOException {
		Logger.log("HTTP POST: " + url + ", " + StringUtil.substring(data != null ? data.toJSONString() : "", 500));
		FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
		if (data != null) {
			for (String key : data.keySet()) {
				formBody.add(key, data.getString(key));
			}
		}
		return post(url, formBody.build(), headers);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param bodyContent
	 *            POST数据
	 * @param headers
	 *            Header头
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, String bodyContent, List<HttpHeaderStruct> headers) throws IOException {
		Logger.log("HTTP POST: " + url + ", " + StringUtil.substring(bodyContent, 500));
		RequestBody requestData = RequestBody.create(null, bodyContent);
		return post(url, requestData, headers);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param byteData
	 *            POST数据
	 * @param headers
	 *            Header头
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, byte[] byteData, List<HttpHeaderStruct> headers) throws IOException {
		Logger.log("HTTP POST: " + url + ", byte[" + byteData.length + "]");
		RequestBody requestData = RequestBody.create(null, byteData);
		return post(url, requestData, headers);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param file
	 *            POST数据
	 * @param headers
	 *            Header头
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, File file, List<HttpHeaderStruct> headers) throws IOException {
		Logger.log("HTTP POST: " + url + ", file[" + file.getAbsolutePath() + "]");
		RequestBody requestData = RequestBody.create(null, file);
		return post(url, requestData, headers);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param requestData
	 *            POST数据
	 * @param headers
	 *            Header头s
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, RequestBody requestData, List<HttpHeaderStruct> headers) throws IOException {
		return post(url, requestData, headers, HttpRequestor.getInstance().getClient(), ENCODING);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param requestData
	 *            POST数据
	 * @param headers
	 *            Header头s
	 * @param client
	 *            HTTP连接
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, RequestBody requestData, List<HttpHeaderStruct> headers, OkHttpClient.Builder client)
			throws IOException {
		return post(url, requestData, headers, client != null ? client.build() : null, ENCODING);
	}

	/**
	 * 向相关链接POST数据
	 * 
	 * @param url
	 *            链接
	 * @param requestData
	 *            POST数据
	 * @param headers
	 *            Header头s
	 * @param client
	 *            HTTP连接
	 * @param charset
	 *            字符集
	 * @return 链接内容
	 * @throws IOException
	 */
	public static HttpResponseStruct post(String url, RequestBody requestData, List<HttpHeaderStruct> headers, OkHttpClient client, String charset)
			throws IOException {
		Request request = new Request.Builder().url(url).post(requestData).headers(HttpRequestor.toHeaders(headers)).build();
		HttpRequestor requestor = new HttpRequestor(client);
		if (!StringUtil.isEmpty(charset)) {
			requestor.setCharset(charset);
		}
		return requestor.request(request);
	}
}
