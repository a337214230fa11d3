package com.yy.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.database.DBSource;
import com.yy.log.Logger;
import com.yy.util.ArrayUtil;
import com.yy.util.DateUtil;
import com.yy.util.HttpUtil;
import com.yy.util.MapUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.util.XXSUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.config.WebHosts;
import com.yy.web.config.struct.FactoryStruct;
import com.yy.web.request.ReservedUrlParamName;
import com.yy.web.response.QueryParamsStruct;
import com.yy.web.response.format.ResponseFormater;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 网站请求处理基类
 *
 */
public class WebSite extends JavaxServlet {

    // 区分接口，页面，页面内部，静态资源，资源上传，资源上传的路由
    public static final String PATH_API = "api"; // 接口
    public static final String PATH_PAGE = "page"; // 页面
    public static final String PATH_VIEW = "view"; // 界面
    public static final String PATH_ASSETS = "assets"; // 静态资源
    public static final String PATH_COMBO = "combo"; // 静态资源合并
    public static final String PATH_UPLOAD = "upload"; // 资源上传
    public static final String PATH_EXPAND = "expand"; // 插件类接口
    public static List<String> unlimitedPaths = Arrays.asList(new String[] { "view" }); // 无限制路径
    public static List<String> specialPaths = Arrays.asList(new String[] { "logs" }); // 特殊路径

    public static final String HTML_EXT = "html"; // 项目页面后缀
    public static final String INDEX_PAGE = "index.html"; // 主页页面
    public static final String PAGE_HOME_URL = "/page/" + INDEX_PAGE; // 首页地址
    public static final String PAGE_404_URL = "/page/404.html"; // 404地址
    public static final String PAGE_500_URL = "/page/500.html"; // 500地址
    public static final String PAGE_ERROR_URL = "/pageerror.html"; // ajax错误返回页面

    // 登录令牌的名称
    public static final String TOKEN_SESSION_NAME = "token";
    public static final String TOKEN_COOKIE_NAME = "token";

    // 项目工厂索引
    public static final String COMMON_FACTORY_KEY = "common";

    public static final String DEFAULT_LANGUAGE = Locale.CHINA.toLanguageTag(); // 默认语言

    /**
     * *******************************************************************************
     * 首次得到的参数都将被加载，除非重新设置会被覆盖 请根据自己的业务逻辑进行获取，根据合理性来获取与设置 get系列是带本地缓存的
     * session系列是直接从session取，不推荐
     * ********************************************************************************
     */

    public WebSite(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
        useDefault();
    }

    // 应用
    private String appCode;

    // 业务库索引
    private String factoryKey;

    public void useDefault() {
        this.appCode = WebConfig.getAppCode();
        this.factoryKey = WebConfig.getDefaultFactory();
    }

    /**
     * 设置应用编码
     *
     * @param appCode
     * @return void
     */
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * 获取应用编码
     * 优先级：set方式->配置文件->自动设置默认值
     *
     * @return
     */
    public String getAppCode() {
        if (StringUtil.isEmpty(this.appCode)) {
            this.appCode = WebConfig.getAppCode();
            Logger.log("appCode 为 null，系统已自动设置默认值，默认值为 " + this.appCode);

            StringBuffer content = new StringBuffer("");
            for (StackTraceElement element : Thread.getAllStackTraces().get(Thread.currentThread())) {
                content.append(element).append(WebConfig.LINE_SEPARATOR);
            }
            Logger.log(content.toString());
        }
        return this.appCode;
    }

    public void setFactoryKey(String factoryKey) {
        this.factoryKey = factoryKey;
    }

    private String language; // 语言环境

    public void setLanguage(String language) {
        this.language = language;
    }

    // 登录用户信息
    private int userId;
    private String username;
    private String nickname;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 通过 token 从API获取访客信息并初始化
     * 
     * @return boolean
     */
    public boolean queryAndInitFromApi() {
        String token = getAndUpdateToken();

        String url = new WebHosts(getRequest()).getRequestDomain() + PATH_API + "/base/visit/info?" + ReservedUrlParamName.DATA_TYPE + "="
                + ResponseFormater.JSON + "&token=" + token + "&appCode=" + appCode;
        String pageContent = "";
        try {
            pageContent = HttpUtil.get(url).getStringData();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (StringUtil.isEmpty(pageContent)) {
            // 日志中不输出令牌
            Logger.log(url.substring(0, url.indexOf("&token=")) + "查询访客身份失败");
            return false;
        }

        JSONObject json = JSON.parseObject(pageContent);
        JSONObject result = json.getJSONObject("r");
        factoryKey = StringUtil.unEmpty(result.getString("factoryKey"), WebConfig.getDefaultFactory());

        // 获取访客数据
        userId = result.getInteger("userId");
        username = StringUtil.unNull(result.getString("username"));
        nickname = StringUtil.unNull(result.getString("nickname"));
        language = result.getString("language");

        // 自动更新token
        String resultToken = StringUtil.unNull(result.getString("token"));
        if (!resultToken.equals(token)) {
            getSession().setAttribute(TOKEN_SESSION_NAME, resultToken);
        }

        if (WebConfig.getFactoryInfo(factoryKey) == null) {
            factoryKey = COMMON_FACTORY_KEY;
        }
        return true;
    }

    public String getFactoryKey() {
        if (StringUtil.isEmpty(this.factoryKey)) {
            this.factoryKey = WebConfig.getDefaultFactory();
            Logger.log("factoryKey 为 null，系统已自动设置默认值，默认值为 " + this.factoryKey);
        }
        return this.factoryKey;
    }

    public String getFactoryName() {
        FactoryStruct info = getFactoryInfo(getFactoryKey());
        if (info != null) {
            return info.getName();
        }
        return "";
    }

    public String getFactoryVersion() {
        FactoryStruct info = getFactoryInfo(getFactoryKey());
        if (info != null) {
            return info.getVersion();
        }
        return "1.0";
    }

    public String[] getVersionsChain() {
        return WebConfig.getVersionsChain(getFactoryKey());
    }

    // 外部接口直接设置的参数
    private MapValue params = new MapValue();
    private MapValue defaultParams = new MapValue();

    /**
     * 获取基础缓存的参数
     * 
     * @return MapValue
     */
    protected MapValue getCacheParams() {
        return params;
    }

    /**
     * 获取默认缓存的参数
     * 
     * @return MapValue
     */
    protected MapValue getCacheDefaultParams() {
        return defaultParams;
    }

    /**
     * 设置单个参数
     * 
     * @param name
     * @param value
     * @return void
     */
    public void setParam(String name, Object value) {
        this.params.put(name, value);
    }

    /**
     * 设置默认请求参数
     * 
     * @param name
     * @param value
     * @return void
     */
    public void setDefaultParam(String name, Object value) {
        this.defaultParams.put(name, value);
    }

    private String[] whiteParams = null;

    public void setWhiteParams(String[] whiteParams) {
        this.whiteParams = whiteParams;
    }

    public String[] getWhiteParams() {
        return this.whiteParams;
    }

    private String[] blackParams = null;

    public void setBlackParams(String[] blackParams) {
        this.blackParams = blackParams;
    }

    public String[] getBlackParams() {
        return this.blackParams;
    }

    public MapValue filterParams(MapValue params) {
        return MapValue.as(MapUtil.noBlack(MapUtil.onlyWhite(params, getWhiteParams()), getBlackParams()));
    }

    /**
     * 获取所有参数
     * 
     * @return MapValue
     */
    public MapValue getParams() {
        MapValue params = new MapValue();
        Map<String, Boolean> checked = new HashMap<>();
        MapValue defaultParams = getCacheDefaultParams();
        for (String key : defaultParams.keySet()) {
            params.put(key, getParam(key));
            checked.put(key, true);
        }

        // 整理request 的参数
        HttpServletRequest request = getRequest();
        if (request != null) {
            Enumeration<String> paramNames = request.getParameterNames();
            while (paramNames.hasMoreElements()) {
                // 获得参数名
                String paramName = paramNames.nextElement();
                if (checked.get(paramName) != null) {
                    continue;
                }
                params.put(paramName, getParam(paramName));
            }
        }
        params = MapUtil.merge(params, this.params);
        return filterParams(params);
    }

    /**
     * 获取单个数据
     * 
     * @param name
     * @return Object
     */
    public Object getParam(String name) {
        String[] whiteParams = getWhiteParams();
        if (whiteParams != null && whiteParams.length > 0) {
            if (Arrays.asList(whiteParams).indexOf(name) == -1) {
                return null;
            }
        }

        String[] blackParams = getBlackParams();
        if (blackParams != null && blackParams.length > 0) {
            if (Arrays.asList(blackParams).indexOf(name) != -1) {
                return null;
            }
        }

        MapValue params = getCacheParams();

        // 首先查询缓存的数据
        Object value = params.get(name);
        if (!StringUtil.isEmpty(value)) {
            return value;
        }

        // 查询默认的参数信息
        params = getCacheDefaultParams();
        value = params.get(name);
        if (!StringUtil.isEmpty(value)) {
            return value;
        }

        // 查询请求传递过来的参数
        String str = ServletHttp.request_S(getRequest(), name);
        // 设置缓存
        setParam(name, str);
        return str;
    }

    /**
     * 获取输入流
     *
     * @return
     */
    public byte[] getInputData() {
        // 在循环中从流中读取字节
        byte[] data = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(getRequest().getInputStream());
            byte[] bytes = new byte[4096];
            int read;
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
        data = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * 获取请求的文件流，并按utf-8方式输出成字符串并返回
     * 
     * @return
     */
    public String getInputStringData() {
        try {
            byte[] bytes = getInputData();
            if (bytes == null) {
                return null;
            }
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 一般请求表单
     * 
     * @return MapValue
     */
    public MapValue getPostFormParams() {
        return getParams();
    }

    /**
     * 特殊请求表单
     * 
     * @return MapValue
     */
    public MapValue getPostFormData() {
        MapValue params = new MapValue();
        try {
            ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
            upload.setHeaderEncoding("UTF-8");
            List<FileItem> items = upload.parseRequest(getRequest());
            for (FileItem fileItem : items) {
                if (fileItem.isFormField()) {
                    params.put(fileItem.getFieldName(), fileItem.getString("UTF-8"));
                }
            }
        } catch (FileUploadException | UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
        }
        // 去掉不需要的
        return filterParams(params);
    }

    /**
     * 获取Post的内容，必须在require/get 之前，如果已经被require/get取过就拿不到了，而已经被拿过的内容里又没有的部分
     * 
     * @return MapValue
     */
    public MapValue getPostParams() {
        try {
            String contentType = getRequest().getHeader("content-type");

            if (contentType != null && contentType.toLowerCase().indexOf("application/x-www-form-urlencoded") != -1) {
                return getPostFormParams();
            }

            return filterParams(MapValue.as(JSON.parseObject(getInputStringData())));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取PUT传来的参数
     * 
     * @return MapValue
     */
    public MapValue getPutParams() {
        try {
            String contentType = getRequest().getContentType().toLowerCase();
            if (contentType.indexOf("multipart/form-data") != -1 || contentType.indexOf("multipart/mixed") != -1) {
                return getPostFormData();
            } else if (contentType.indexOf("application/json") != -1) {
                return filterParams(JSON.parseObject(getBodyContent(), MapValue.class));
            } else {
                return getParams();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 查询条件参数整理
     * 
     * @return QueryParamsStruct
     */
    public QueryParamsStruct getQueryParams() {
        // 1.基础参数处理
        MapValue params = getParams();

        // 2.排序参数
        List<String[]> sort = null;
        String sortStr = params.getString("__sort");
        if (!StringUtil.isEmpty(sortStr)) {
            sort = new ArrayList<String[]>();
            for (String item : sortStr.split(",")) {
                item = item.trim();
                if (StringUtil.isEmpty(item)) {
                    continue;
                }
                String[] arr = item.split(":");
                if (arr.length != 2) {
                    continue;
                }
                sort.add(arr);
            }
        }

        // 3.分页参数
        int page = params.getIntValue("__page");
        int pageSize = params.getIntValue("__pageSize");

        // 4.需要解码的参数
        String[] decodeParams = getStringParams("__decodeParams");
        if (decodeParams != null) {
            for (String param : decodeParams) {
                Object value = params.get(param);
                if (value != null) {
                    try {
                        value = URLDecoder.decode(value.toString(), "UTF-8");
                        setParam(param, value);
                        params.put(param, value);
                    } catch (UnsupportedEncodingException e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        }

        // 5.删除多余参数
        params.remove("__sort");
        params.remove("__query");
        params.remove("__page");
        params.remove("__pageSize");
        params.remove("__decodeParams");

        QueryParamsStruct queryParams = new QueryParamsStruct();
        queryParams.setParams(params);
        queryParams.setSort(sort);
        queryParams.setPage(page);
        queryParams.setPageSize(pageSize);
        queryParams.setDecodeParams(decodeParams);

        return queryParams;
    }

    /**
     * 获取请求body
     * 
     * @return String
     */
    public String getBodyContent() {
        String line = null;
        StringBuffer buffer = new StringBuffer("");
        try {
            BufferedReader reader = getRequest().getReader();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return buffer.toString();
    }

    /**
     * 获取int
     * 
     * @param name
     * @return int
     */
    public int getIntParam(String name) {
        return NumberUtil.parseInt(getParam(name));
    }

    /**
     * 获取int数组
     * 
     * @param name
     * @return int[]
     */
    public int[] getIntParams(String name) {
        return getIntParams(name, ",");
    }

    /**
     * 获取int数组
     * 
     * @param name
     * @return int[]
     */
    public int[] getIntParams(String name, String separator) {
        Object obj = getParam(name);
        if (obj != null && obj instanceof int[]) {
            try {
                return (int[]) obj;
            } catch (Exception e) {
                return null;
            }
        }

        List<Integer> list = new ArrayList<Integer>();
        for (String item : getStringParam(name).split(separator)) {
            item = item.trim();
            if (StringUtil.isEmpty(item)) {
                continue;
            }
            list.add(NumberUtil.parseInt(item));
        }

        int[] values = new int[list.size()];
        for (int i = list.size() - 1; i >= 0; i--) {
            values[i] = list.get(i);
        }

        if (values != null && values.length > 0) {
            setParam(name, values);
        }

        return values;
    }

    /**
     * 获取long
     * 
     * @param name
     * @return long
     */
    public long getLongParam(String name) {
        return NumberUtil.parseLong(getParam(name));
    }

    /**
     * 获取double
     * 
     * @param name
     * @return double
     */
    public double getDoubleParam(String name) {
        return NumberUtil.parseDouble(getParam(name));
    }

    /**
     * 获取bool
     * 
     * @param name
     * @return boolean
     */
    public boolean getBooleanParam(String name) {
        return Boolean.parseBoolean(StringUtil.unNull(getParam(name)));
    }

    /**
     * 获取字符串
     * 
     * @param name
     * @return String
     */
    public String getStringParam(String name) {
        return StringUtil.unNull(getParam(name));
    }

    /**
     * 获取字符串数组
     * 
     * @param name
     * @return String[]
     */
    public String[] getStringParams(String name) {
        return getStringParams(name, ",");
    }

    /**
     * 获取单个参数并按分隔符拆分
     * 
     * @param name
     * @return String[]
     */
    public String[] getStringParams(String name, String separator) {
        Object obj = getParam(name);
        if (obj != null && obj instanceof String[]) {
            try {
                return (String[]) obj;
            } catch (Exception e) {
                return null;
            }
        }

        String value = getStringParam(name);

        List<String> result = new ArrayList<String>();
        if (!value.isEmpty()) {
            for (String item : value.split(separator)) {
                item = item.trim();
                if (StringUtil.isEmpty(item)) {
                    continue;
                }
                result.add(item);
            }
        }
        String[] values = result.toArray(new String[0]);
        if (values != null && values.length > 0) {
            setParam(name, values);
        }
        return values;
    }

    /**
     * 获取日期
     * 
     * @param name
     * @return Date
     */
    public Date getDateParam(String name) {
        Object value = getParams().get(name);
        if (value != null && value instanceof Date) {
            try {
                return (Date) value;
            } catch (Exception e) {
                return null;
            }
        }
        Date date = DateUtil.parseDate(getStringParam(name));
        if (date != null) {
            setParam(name, date);
        }
        return date;
    }

    /**
     * 获取日期
     * 
     * @param name
     * @return String
     */
    public String getDateStringParam(String name) {
        Date date = getDateParam(name);
        if (date != null) {
            return DateUtil.format(date, DateUtil.DATE);
        }
        return "";
    }

    /**
     * 获取时间
     * 
     * @param name
     * @return Date
     */
    public Date getTimeParam(String name) {
        Object value = getParams().get(name);
        if (value != null && value instanceof Date) {
            try {
                return (Date) value;
            } catch (Exception e) {
                return null;
            }
        }
        Date date = DateUtil.parseTime(getStringParam(name));
        if (date != null) {
            setParam(name, date);
        }
        return date;
    }

    /**
     * 获取时间
     * 
     * @param name
     * @return String
     */
    public String getTimeStringParam(String name) {
        Date date = getTimeParam(name);
        if (date != null) {
            return DateUtil.format(date, DateUtil.TIME);
        }
        return "";
    }

    /**
     * 获取日期时间
     * 
     * @param name
     * @return
     */
    public Date getDatetimeParam(String name) {
        Object value = getParams().get(name);
        if (value != null && value instanceof Date) {
            try {
                return (Date) value;
            } catch (Exception e) {
                return null;
            }
        }

        Date date = DateUtil.parseDatetime(getStringParam(name));
        if (date != null) {
            setParam(name, date);
        }
        return date;
    }

    /**
     * 获取格式日期时间字符串
     * 
     * @param name
     * @return String
     */
    public String getDatetimeStringParam(String name) {
        Date date = getDatetimeParam(name);
        if (date != null) {
            return DateUtil.format(date, DateUtil.DATETIME);
        }
        return "";
    }

    /**
     * 获取数据
     * 
     * @param name
     * @return String
     */
    public String getStringSession(String name) {
        return ServletHttp.session_S(getSession(), name);
    }

    public String cleanSqlXSS(String value) {
        return XXSUtil.sql(value);
    }

    public String cleanHtmlXSS(String value) {
        return XXSUtil.html(value);
    }

    public String cleanJsXSS(String value) {
        return XXSUtil.js(value);
    }

    /**
     * 获取远程真实ip
     * 
     * @return String
     */
    public String getRemoteRealIp() {
        HttpServletRequest request = getRequest();
        String ip;
        if (StringUtil.isEmpty((ip = request.getHeader("X-Forwarded-For")))) {
            if (StringUtil.isEmpty((ip = request.getHeader("X-Real-IP"))))
                return request.getRemoteAddr();
        } else {
            ip = ip.split(",")[0].trim();
        }
        return ip;
    }

    private DBSource dbSource; // 当前请求对应的数据库列表

    public DBSource getDBSource() {
        if (this.dbSource == null) {
            this.dbSource = new DBSource(getAppCode(), getFactoryKey());
        }
        return this.dbSource;
    }

    /**
     * 外部入口校验
     */

    // 得到认证
    public int getUserId() {
        return this.userId;
    }

    // 是否登录了
    public boolean isLogin() {
        if (this.userId != 0) {
            return true;
        }
        return false;
    }

    // 是否为管理员
    public boolean isAdmin() {
        if (WebConfig.getAdmins().indexOf(getUsername()) != -1) {
            return true;
        }
        return false;
    }

    // 是否为系统管理员
    public boolean isSysadmin() {
        return WebConfig.getSysadmin().equals(getUsername());
    }

    // 获取语言设置
    public String getLanguage() {
        return StringUtil.unEmpty(this.language, DEFAULT_LANGUAGE);
    }

    // 获取登录用户名
    public String getUsername() {
        return StringUtil.unNull(this.username);
    }

    // 获取帐户昵称
    public String getNickname() {
        return this.nickname;
    }

    // 获取并更新访问令牌
    public String getAndUpdateToken() {
        String token = getStringParam(TOKEN_SESSION_NAME);

        if (StringUtil.isEmpty(token)) {
            String sessionToken = getStringSession(TOKEN_SESSION_NAME);
            String cookieToken = getTokenCookie();

            if (sessionToken.isEmpty()) {
                token = cookieToken;
                if (!cookieToken.isEmpty()) {
                    saveTokenSession(cookieToken);
                }
            } else {
                token = sessionToken;
                if (!sessionToken.equals(cookieToken)) {
                    saveTokenCookie(sessionToken);
                }
            }
        } else {
            saveTokenSession(token);
            saveTokenCookie(token);
        }

        return token;
    }

    /**
     * 获取登录令牌
     *
     * @return
     */
    protected String getTokenCookie() {
        String cookie = "";
        // 如果响应已经返回，那么cookie无效
        HttpServletResponse response = getResponse();
        if (response.isCommitted()) {
            return cookie;
        }

        try {
            Cookie[] cookies = getRequest().getCookies();
            if (cookies != null) {
                for (Cookie item : cookies) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getName().equals(TOKEN_COOKIE_NAME)) {
                        cookie = StringUtil.unNull(item.getValue());
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return cookie;
    }

    /**
     * 保存令牌cookie
     *
     * @param token
     * @return void
     */
    protected void saveTokenCookie(String token) {
        // 是否已存在相同的令牌
        boolean exist = false;

        // 如果响应已经返回，那么cookie无效
        HttpServletResponse response = getResponse();
        if (response.isCommitted()) {
            return;
        }

        try {
            // 查询请求里清理掉其他的
            Cookie[] cookies = getRequest().getCookies();
            if (cookies != null) {
                for (Cookie item : cookies) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getName().equals(TOKEN_COOKIE_NAME)) {
                        if (!token.equals(item.getValue())) {
                            item.setMaxAge(0);
                            continue;
                        }
                        exist = true;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (!exist) {
            // 准备创建cookie
            HttpServletRequest request = getRequest();
            String host = StringUtil.unNull(StringUtil.unEmpty(request.getHeader("C-Host"), request.getHeader("Host"))).replaceAll(":\\d+$", "");

            String topDomain = host;
            // 如果不是ip地址
            if (!host.matches("[\\d\\.+]{7,15}")) {
                String[] labels = host.split("\\.");
                // 不是IP，都取倒数第1，2
                if (labels.length > 1) {
                    List<String> list = new ArrayList<String>();
                    for (int i = labels.length - 2; i < labels.length; i++) {
                        list.add(labels[i]);
                    }
                    topDomain = ArrayUtil.join(list.toArray(new String[0]), ".");
                }
            }

            Cookie cookie = new Cookie(TOKEN_COOKIE_NAME, token);
            cookie.setDomain(topDomain);
            cookie.setPath("/");
            cookie.setMaxAge(-1);
            try {
                response.addCookie(cookie);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * 保存令牌session
     *
     * @param token
     * @return void
     */
    protected void saveTokenSession(String token) {
        getSession().setAttribute(TOKEN_SESSION_NAME, token);
    }

    /**
     * 切换业务库
     *
     * @param factoryKey
     * @return
     */
    public boolean switchToFactory(String factoryKey) {
        try {
            String url = new WebHosts(getRequest()).getRequestDomain() + PATH_API + "/base/visit/switchFactory?factoryKey="
                    + factoryKey + "&token=" + getAndUpdateToken();
            String content = HttpUtil.get(url).getStringData();

            JSONObject json = JSON.parseObject(content);
            int code = Integer.valueOf(json.get("c").toString());

            if (code != 1) { // 失败了
                return false;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * 创建副本
     * 
     * @param cls
     */
    public void copyTo(WebSite cls) {
        cls.setAppCode(this.getAppCode());
        cls.setFactoryKey(this.getFactoryKey());
        cls.setLanguage(this.getLanguage());
        cls.setUserId(this.getUserId());
        cls.setUsername(this.getUsername());
        cls.setNickname(this.getNickname());

        MapValue params = this.getParams();
        if (params != null) {
            for (String name : params.keySet()) {
                cls.setParam(name, params.get(name));
            }
        }
    }

    /**
     * *******************************************************************************
     * 辅助类
     * ********************************************************************************
     */

    /**
     * 请求种类及路径相关
     */

    // /api/Home/Page
    // /page/Home/Page/View
    // /view/Home/Page
    // 第一层是功能区别Api,Page,View
    // 第二层是某个应用的区别Api:Game,Bill,Page:User,Static:Res
    // 第三层是统一的路径索引，应用内的相对路径Home/Page

    private String requestUri;

    /**
     * 获取全uri地址
     * 
     * @return String
     */
    protected String getRequestUri() {
        if (requestUri != null) {
            return requestUri;
        }

        HttpServletRequest request = getRequest();
        String uri = request.getRequestURI();

        try {
            // 去掉上下文路径
            String contextPath = request.getContextPath();
            if (!StringUtil.isEmpty(contextPath)) {
                uri = uri.substring(contextPath.length());
            }
        } catch (Exception e) {
            return uri;
        } finally {
            this.requestUri = uri;
        }

        return uri;
    }

    // 获取请求的文件的扩展名，如果无扩展名返回为空
    private String requestExt;

    /**
     * 查询请求的扩展名
     * 
     * @return
     */
    protected String getRequestExt() {
        if (requestExt != null) {
            return requestExt;
        }

        String uri = getRequestUri(); // 获取uri
        int lastPointIndex = uri.lastIndexOf(".");
        if (lastPointIndex > -1) {
            return this.requestExt = uri.substring((lastPointIndex + 1)).toLowerCase();
        }

        // 未查询到扩展名
        this.requestExt = "";
        return "";
    }

    /**
     * 获取规定前缀后uri,非匹配则返回
     * 
     * @param path
     * @return String
     */
    private String getRequestUri(String path) {
        String uri = getRequestUri();
        if (uri.equals("/" + path)) {
            return "";
        }
        return uri.replaceAll("^/" + path + "/", "");
    }

    /**
     * 获取请求api地址
     * 
     * @return String
     */
    protected String getRequestApiUri() {
        return getRequestUri(PATH_API);
    }

    /**
     * 获取请求page地址
     * 
     * @return String
     */
    protected String getRequestPageUri() {
        return getRequestUri().replace("/page/", "");
    }

    /**
     * 获取请求资源地址
     * 
     * @return String
     */
    protected String getRequestAssetsUri() {
        return getRequestUri(PATH_ASSETS);
    }

    /**
     * 获取组合资源地址
     * 
     * @return String
     */
    protected String getRequestComboUri() {
        return getRequestUri(PATH_COMBO);
    }

    /**
     * 获取上传文件地址
     * 
     * @return String
     */
    protected String getRequestUploadUri() {
        return getRequestUri(PATH_UPLOAD);
    }

    /**
     * 获取插件类接口地址
     * 
     * @return String
     */
    protected String getRequestExpandUri() {
        return getRequestUri(PATH_EXPAND);
    }

    // 工厂方法
    public static List<FactoryStruct> getFactories() {
        return WebConfig.getFactories();
    }

    // 通过factoryKey获取工厂信息
    public static FactoryStruct getFactoryInfo(String factoryKey) {
        return WebConfig.getFactoryInfo(factoryKey);
    }

    public static FactoryStruct getDefaultFactoryInfo() {
        return getFactoryInfo(WebConfig.getDefaultFactory());
    }

    public static String getFactoryKeyByName(String factoryName) {
        List<FactoryStruct> factories = getFactories();
        for (FactoryStruct factory : factories) {
            if (factory.getName().equals(factoryName)) {
                return factory.getKey();
            }
        }
        return "";
    }

    public static String getFactoryNameByKey(String factoryKey) {
        FactoryStruct info = getFactoryInfo(factoryKey);
        if (info != null) {
            return info.getName();
        }
        return "";
    }

    public static String getFactoryVersionByKey(String factoryKey) {
        FactoryStruct info = getFactoryInfo(factoryKey);
        if (info != null) {
            return info.getVersion();
        }
        return "";
    }

}
