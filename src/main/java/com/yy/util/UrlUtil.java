package com.yy.util;

import com.yy.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * url处理的方法 1.相对路径contact的绝对路径化
 */
public class UrlUtil {
    /**
     * 可以用来实现相对路径转绝对路径
     * 
     * @param url 全路径的url
     * @param contactURL 相对路径
     * @return 返回绝对路径，若错，返回空值
     */
    public static String contact(String url, String contactURL) {
        url = url.trim();
        contactURL = contactURL.trim();

        if (StringUtil.isEmpty(url)) {
            return "";
        }
        if (StringUtil.isEmpty(contactURL)) {
            return "";
        }

        // 若传递的相对路径为绝对路径，直接返回
        if (contactURL.startsWith("http")) {
            return contactURL;
        }

        if (!url.startsWith("http")) {
            return "";
        }

        if (contactURL.startsWith("./")) {
            contactURL = contactURL.substring(2);
        }

        // 去掉“#anchor”和“?屁股”部分
        int poundIndex = url.lastIndexOf("#");
        if (poundIndex > 0) {
            url = url.substring(0, poundIndex);
        }
        int parameter = url.indexOf("?");
        if (parameter > 0) {
            url = url.substring(0, parameter);
        }

        // 只有域名时补上“/”
        int domainIndex = url.indexOf("//") + 2;
        if (url.indexOf("/", domainIndex) < 0) {
            url += "/";
        }

        // 判断url结尾是否是文件
        int baseLastPathIndex = url.lastIndexOf("/");
        int baseLength = url.length();
        if (baseLastPathIndex != baseLength - 1) {
            url = url.substring(0, baseLastPathIndex + 1);
        }

        // 分离域名与路径部分（域名后的第一个“/”）
        int urlFirstPath = url.indexOf("/", domainIndex);
        String domain = url.substring(0, urlFirstPath);
        String uri = url.substring(urlFirstPath);

        String returnUrl = "";
        int path = contactURL.indexOf("/");
        if (path >= 0) {
            // contactURL含有"/",处理以下情况：
            // 情况0：域名相对路径
            if (path == 0) {
                returnUrl = domain + contactURL;
                return returnUrl;
            }

            // 情况1：con含有"../"的情况，增加处理
            if (contactURL.indexOf("../") >= 0) {
                int parentPathLength = contactURL.split("\\.\\./").length - 1;
                int lastContactURLDirIndex = 0;
                for (int ii = 0; ii < parentPathLength; ii++) {
                    int parentUriIndex = 0;
                    if (uri.lastIndexOf("/") == uri.length() - 1) {
                        parentUriIndex = uri.substring(0, uri.length() - 1).lastIndexOf("/", uri.length() - 1);
                    } else {
                        parentUriIndex = uri.lastIndexOf("/", uri.length() - 1);
                    }
                    if (ii > 0) {
                        // 因为con的URL以“/”进行分割，找到“/”后要跳一步
                        lastContactURLDirIndex++;
                    }
                    lastContactURLDirIndex = path = contactURL.indexOf("/", lastContactURLDirIndex);
                    // 直接在uri中将要在con中跳到的目录砍去
                    if (parentUriIndex > 0) {
                        uri = uri.substring(0, parentUriIndex);
                    } else if (parentUriIndex == 0) {
                        uri = "";
                        break;
                    }
                }
                returnUrl = domain + uri + contactURL.substring(path);
                return returnUrl;
            } else {
                // 情况2：con含有"/"的情况
                returnUrl = url + contactURL;
                return returnUrl;
            }
        } else {
            // contactURL不含有"/"的情况
            returnUrl = url + contactURL;
        }
        return returnUrl;
    }

    /**
     * url转码
     * 
     * @param src 原url
     * @return 返回转码的url
     */
    public static String escape(String src) {
        if (src == null) {
            return "";
        }
        char ch;
        int i;
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length() * 6);
        for (i = 0; i < src.length(); i++) {
            ch = src.charAt(i);
            if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
                tmp.append(ch);
            } else if (ch < 256) {
                tmp.append("%");
                if (ch < 16) {
                    tmp.append("0");
                }
                tmp.append(Integer.toString(ch, 16));
            } else {
                tmp.append("%u");
                tmp.append(Integer.toString(ch, 16));
            }
        }
        return tmp.toString();
    }

    /**
     * 防xss转码
     * 
     * @param param 原字符串
     * @return 返回转码的字符串
     */
    public static String xss(String param) {
        if (param == null || param.isEmpty()) {
            return "";
        }
        return param.replace("<", "＜").replace(">", "＞").replace("'", "＇").replace("\"", "＂").replace("\\", "＼")
                .replace("&", "＆").replace("=", "＝").replace("#", "＃").replace("%", "％");
    }

    /**
     * 获取URL中参数的值
     * 
     * @param url 原URL
     * @param name 参数名
     * @return 返回参数名对应的参数值
     */
    public static String getParam(String url, String name) {
        return StringUtil.unNull(unparam(url).get(name));
    }

    /**
     * 设定URL中参数的值
     * 
     * @param url 原URL
     * @param name 参数名
     * @param value 设定的参数值
     * @return 返回新URL
     */
    public static String setParam(String url, String name, Object value) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        url = url.trim().replaceAll("#{2,}", "#");
        // 判断url是否是#或者javascript格式
        if (url.equals("#") || url.toLowerCase().indexOf("javascript") == 0) {
            return url;
        }
        // 分离两个#,后面的是锚
        String[] anchors = url.split("#");
        String urlOnly = anchors[0];
        String anchor = anchors.length > 1 ? "#" + anchors[1] : "";
        String[] uris = urlOnly.split("\\?");
        String uri = uris.length > 0 ? uris[0] : "";
        String params = uris.length > 1 ? uris[1] : "";
        MapValue paramsMap = unparam(params);
        paramsMap.put(name, value);
        params = param(paramsMap);
        return uri + "?" + params + anchor;
    }

    /**
     * 设定URL中参数的值
     * 
     * @param url 原URL
     * @param params 设定的参数值
     * @return 返回新URL
     */
    public static String setParams(String url, MapValue params) {
        String result = url;
        for (String name : params.keySet()) {
            result = setParam(result, name, params.get(name));
        }
        return result;
    }

    /**
     * MapValue值转URL的参数格式
     * 
     * @param params 原MapValue
     * @return 返回URL的参数格式的字符串
     */
    public static String param(MapValue params) {
        StringBuffer url = new StringBuffer("");
        Iterator<String> keys = params.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            url.append("&").append(key).append("=").append(params.get(key));
        }
        url.deleteCharAt(0);
        return url.toString();
    }

    /**
     * URL地址格式化
     * 
     * @param url 原URL
     * @return 返回格式化后的URL地址
     */
    public static String formatUrlPath(String url) {
        return url.replace("\\", "/").replaceAll("/{2,}", "/");
    }

    /**
     * URL的get值变成MapValue对象
     * 
     * @param url 原URL
     * @return 返回URL的值对应的MapValue对象
     */
    public static MapValue unparam(String url) {
        MapValue params = new MapValue();
        // 去掉锚
        url = url.split("#", -1)[0];
        if (url.indexOf("?") > -1) {
            url = url.split("\\?", -1)[1];
        }
        String[] paramsAttr = url.split("&");
        for (String param : paramsAttr) {
            String[] paramItems = param.split("=");
            String paramName = StringUtil.unNull(paramItems[0]);
            String paramValue = (paramItems.length > 1) ? StringUtil.unNull(paramItems[1]) : "";
            if (!paramName.isEmpty()) {
                params.put(paramName, paramValue);
            }
        }
        return params;
    }

    /**
     * URLEncoder.encode
     * 
     * @param url 原URL
     * @return 返回编码的URL
     */
    public static String encoder(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
            return url;
        }
    }

    /**
     * URLDecoder.decode
     * 
     * @param url 原URL
     * @return 返回解码的URL
     */
    public static String decoder(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
            return url;
        }
    }
}
