package com.yy.util.http;

import com.yy.log.Logger;
import com.yy.util.StringUtil;
import com.yy.util.http.struct.HttpHeaderStruct;
import com.yy.util.http.struct.HttpResponseStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequestor {
    public static final int DEFAULT_CONNECTION_TIMEOUT = 60;
    public static final int DEFAULT_CALL_TIMEOUT = 0;
    public static final int DEFAULT_READ_TIMEOUT = 60;
    public static final int DEFAULT_WRITE_TIMEOUT = 60;

    private static HttpRequestor instance;

    public static HttpRequestor getInstance() {
        if (instance == null) {
            instance = new HttpRequestor();
        }
        return instance;
    }

    public static OkHttpClient.Builder useDefaultConfig() {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        return new OkHttpClient().newBuilder().connectTimeout(DEFAULT_CONNECTION_TIMEOUT, timeUnit).readTimeout(DEFAULT_READ_TIMEOUT,
                timeUnit);
    }

    private OkHttpClient client;
    private String charset = "UTF-8";

    public HttpRequestor() {
        client = useDefaultConfig().build();
    }

    public HttpRequestor(OkHttpClient.Builder builder) {
        client = builder.build();
    }

    public HttpRequestor(OkHttpClient client) {
        this.client = client != null ? client : getInstance().getClient();
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public String getCharset() {
        return this.charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public HttpResponseStruct request(Request request) throws IOException {
        return request(request, getClient());
    }

    public HttpResponseStruct request(Request request, OkHttpClient client) throws IOException {
        Response response = null;
        HttpResponseStruct responseStruct = new HttpResponseStruct();
        try {
            response = client.newCall(request).execute();
            responseStruct.setStatusCode(response.code());
            List<HttpHeaderStruct> headerList = new ArrayList<>();
            Map<String, List<String>> headers = response.headers().toMultimap();
            for (String headerName : headers.keySet()) {
                List<String> list = headers.get(headerName);
                if (list != null && list.size() > 0) {
                    for (String item : list) {
                        headerList.add(new HttpHeaderStruct(headerName, item));
                    }
                }
            }
            responseStruct.setHeaders(headerList);
            String contentType = StringUtil.unNull(response.header("Content-Type"));
            responseStruct.setContentType(contentType);
            ResponseBody responseBody = response.body();

            byte[] bytes = responseBody.bytes();
            String contentEncoding = response.header("Content-Encoding");
            if (contentEncoding == null) {
                contentEncoding = response.header("X-Content-Encoding-Over-Network");
            }

            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                bytes = ungzip(bytes);
            }

            if (HttpContentType.isTextType(contentType)) {
                String charset = getCharset();
                String content = null;
                if (StringUtil.isEmpty(charset)) {
                    String stringData = new String(bytes);
                    if (!StringUtil.isEmpty(stringData)) {
                        charset = getHtmlCharsetValue(stringData);
                    }
                }
                if (!StringUtil.isEmpty(charset)) {
                    content = new String(bytes, charset);
                } else {
                    content = new String(bytes);
                }
                responseStruct.setStringData(content);
            } else {
                responseStruct.setByteData(bytes);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return responseStruct;
    }

    protected static byte[] ungzip(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPInputStream reader = null;
        try {
            reader = new GZIPInputStream(new ByteArrayInputStream(bytes));

            int size = 4096;
            int count;
            byte[] buffer = new byte[size];
            while (reader != null && (count = reader.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().indexOf("Not in GZIP format") != -1) {
                return bytes;
            }
            Logger.printStackTrace(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }

        return out.toByteArray();
    }

    public static Headers toHeaders(List<HttpHeaderStruct> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null && headers.size() > 0) {
            for (HttpHeaderStruct item : headers) {
                builder.add(item.getName(), item.getValue());
            }
        }

        return builder.build();
    }

    public static List<HttpHeaderStruct> getHtmlRequestHeaders() {
        List<HttpHeaderStruct> list = new ArrayList<>();
        List<HttpHeaderStruct> headers = Arrays.asList(new HttpHeaderStruct("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9"),
                new HttpHeaderStruct("Accept-Language", "zh-CN,zh;q=0.9"), new HttpHeaderStruct("Cache-Control", "max-age=0"),
                new HttpHeaderStruct("Connection", "keep-alive"), new HttpHeaderStruct("Upgrade-Insecure-Requests", "1"),
                new HttpHeaderStruct("User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36 OPR/67.0.3575.137"));

        list.addAll(headers);

        return list;
    }

    public static List<HttpHeaderStruct> getJSONRequestHeaders() {
        List<HttpHeaderStruct> list = new ArrayList<>();
        List<HttpHeaderStruct> headers = Arrays.asList(new HttpHeaderStruct("Accept", "application/json, text/plain, */*"),
                new HttpHeaderStruct("Accept-Language", "zh-CN,zh;q=0.9"), new HttpHeaderStruct("Cache-Control", "max-age=0"),
                new HttpHeaderStruct("Connection", "keep-alive"), new HttpHeaderStruct("Upgrade-Insecure-Requests", "1"),
                new HttpHeaderStruct("User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36 OPR/67.0.3575.137"));

        list.addAll(headers);
        return list;
    }

    public static String getHtmlCharsetValue(String html) {
        String regex = "<meta[^>]+?charset=([^>]+?)>";
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        if (matcher.find()) {
            return matcher.group(1).replaceAll("\"|'| |\t|/", "").trim();
        }
        return null;
    }
}
