package com.yy.web.filter;

import com.yy.log.Logger;
import com.yy.remotedata.RemoteData;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.request.handler.ApiRequestHandler;
import com.yy.web.request.handler.AssetsRequestHandler;
import com.yy.web.request.handler.ComboRequestHandler;
import com.yy.web.request.handler.ExpandRequestHandler;
import com.yy.web.request.handler.PageRequestHandler;
import com.yy.web.request.handler.UploadRequestHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the security, permission, path and output filters for each request
 * 
 *
 */
public class WebFilter implements Filter
{
    //one filter instance serves all requests at once: each request keeps its visitor on its own thread
    protected ThreadLocal<String> token = new ThreadLocal<>();
    
    protected ThreadLocal<String> appCode = new ThreadLocal<>();
    
    protected ThreadLocal<String> factoryKey = new ThreadLocal<>();
    
    protected ThreadLocal<String> language = new ThreadLocal<>();
    
    protected ThreadLocal<Integer> userId = ThreadLocal.withInitial(() -> 0);
    
    protected ThreadLocal<String> username = new ThreadLocal<>();
    
    protected ThreadLocal<String> nickname = new ThreadLocal<>();
    
    public void init(FilterConfig filterConfig)
    {
        WebConfig.webInit(filterConfig.getServletContext().getRealPath("/"));
        RemoteData.listen();
    }
    
    public void destroy()
    {
    }

    //each filter step returns 1 on success, otherwise an error code
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
    {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;
        this.setRequestCharset(request);
        this.setResponseCharset(response);
        
        //升级为websocket协议后的处理
        String upgradeHeader = request.getHeader("Upgrade");
        if (upgradeHeader != null && upgradeHeader.toLowerCase().equals("websocket"))
        {
            try
            {
                chain.doFilter(request, response);
            }
            catch (Exception e)
            {
                Logger.printStackTrace(e);
            }
            return;
        }
        
        
        int securityResult = this.doSecurityFilter(request, response);
        if (securityResult != 1)
        {
            this.doError(request, response, securityResult);
            return;
        }
        
        int permissionResult = this.doPermissionFilter(request, response);
        if (permissionResult != 1)
        {
            this.doError(request, response, permissionResult);
            return;
        }
        
        int pathResult = this.doPathFilter(request, response, chain);
        if (pathResult != 1)
        {
            this.doError(request, response, pathResult);
            return;
        }
        
        int outResult = this.doOutFilter(request, response);
        if (outResult != 1)
        {
            this.doError(request, response, outResult);
            return;
        }
    }
    
    /**
     * 设置请求字符编码
     * 
     * @param request
     */
    public void setRequestCharset(HttpServletRequest request)
    {
        try
        {
            request.setCharacterEncoding("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.printStackTrace(e);
        }
    }
    
    /**
     * 设置响应字符编码
     * 
     * @param response
     */
    public void setResponseCharset(HttpServletResponse response)
    {
        response.setCharacterEncoding("UTF-8");
    }
    
    /**
     * 执行安全过滤器
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doSecurityFilter(HttpServletRequest request, HttpServletResponse response)
    {
        S1SecurityFilter filter = new S1SecurityFilter(request, response);
        return filter.doFilter();
    }

    /**
     * 执行权限过滤器
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doPermissionFilter(HttpServletRequest request, HttpServletResponse response)
    {
        S2PermissionFilter filter = new S2PermissionFilter(request, response);
        int result = filter.doFilter();
        this.token.set(filter.getToken());
        this.appCode.set(filter.getAppCode());
        this.factoryKey.set(filter.getFactoryKey());
        this.language.set(filter.getLanguage());
        this.userId.set(filter.getUserId());
        this.username.set(filter.getUsername());
        this.nickname.set(filter.getNickname());
        return result;
    }
    
    /**
     * 执行路径过滤器
     * 
     * @param request
     * @param response
     * @param chain
     * @return int
     */
    public int doPathFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
    {
        return new S3PathFilter(request, response) {

            @Override
            public int requestApi()
            {
                return doRequestApi(request, response);
            }

            @Override
            public int requestAssets()
            {
                return doRequestAssets(request, response);
            }

            @Override
            public int requestCombo()
            {
                return doRequestCombo(request, response);
            }
            
            @Override
            public int requestPage()
            {
                return doRequestPage(request, response);
            }
            
            @Override
            public int requestUpload()
            {
                return doRequestUpload(request, response);
            }
            
            @Override
            public int requestExpand()
            {
                return doRequestExpand(request, response);
            }
            
            @Override
            public int requestSpecials()
            {
                return doRequestSpecials(request, response);
            }
            
            @Override
            public int requestOther()
            {
                return doRequestOther(request, response, chain);
            }
            
        }.doFilter();
    }
    
    /**
     * 处理 api 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestApi(HttpServletRequest request, HttpServletResponse response)
    {
        ApiRequestHandler handler = new ApiRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 assets 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestAssets(HttpServletRequest request, HttpServletResponse response)
    {
        AssetsRequestHandler handler = new AssetsRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 combo 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestCombo(HttpServletRequest request, HttpServletResponse response)
    {
        ComboRequestHandler handler = new ComboRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 page 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestPage(HttpServletRequest request, HttpServletResponse response)
    {
        PageRequestHandler handler = new PageRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 upload 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestUpload(HttpServletRequest request, HttpServletResponse response)
    {
        UploadRequestHandler handler = new UploadRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 expand 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestExpand(HttpServletRequest request, HttpServletResponse response)
    {
        ExpandRequestHandler handler = new ExpandRequestHandler(request, response);
        handler.setAppCode(this.getAppCode());
        handler.setFactoryKey(this.getFactoryKey());
        handler.setLanguage(this.getLanguage());
        handler.setUserId(this.getUserId());
        handler.setUsername(this.getUsername());
        handler.setNickname(this.getNickname());
        if (handler.filter())
        {
            handler.doRequest();
            return handler.doResponse();
        }
        else
        {
            return 2002002;
        }
    }
    
    /**
     * 处理 特殊的 请求
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doRequestSpecials(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            //重定向到页面
            response.sendRedirect("/page/index.html");
        }
        catch (IOException e)
        {
            Logger.printStackTrace(e);
        }
        return 1006003;
    }
    
    /**
     * 处理 其它 请求
     * 
     * @param request
     * @param response
     * @param chain
     * @return int
     */
    public int doRequestOther(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
    {
        String uri = request.getRequestURI();
        if (uri.equals("/"))
        {
            try
            {
                response.sendRedirect("/page/index.html");
                return 1;
            }
            catch (IOException e)
            {
            }
        }
        
        //不处理的请求交给其它的响应程序处理
        try
        {
            chain.doFilter(request, response);
        }
        catch (IOException | ServletException e)
        {
            Logger.printStackTrace(e);
        }
        return 1;
    }
    
    /**
     * 执行输出过滤器
     * 
     * @param request
     * @param response
     * @return int
     */
    public int doOutFilter(HttpServletRequest request, HttpServletResponse response)
    {
        return new S4OutFilter(request, response).doFilter();
    }
    
    /**
     * 指定错误响应
     * 
     * @param request
     * @param response
     * @param code
     */
    public void doError(HttpServletRequest request, HttpServletResponse response, int code)
    {
        //codes 1006003 and 2003001 produce no error page
        if (response == null || response.isCommitted() || code == 1006003
                || code == 2003001)
        {
            return;
        }
        
        if (StringUtil.isEmpty(this.factoryKey.get()))
        {
            this.factoryKey.set(WebConfig.getDefaultFactory());
        }
        PageFileReader fileReader = new PageFileReader(this.factoryKey.get());
        String errorPage = fileReader.readAsString("error.html");
        
        MapValue errorMap = new MapValue();
        errorMap.put("error", "访问出错，" + code);
        errorPage = StringUtil.substitute(errorPage, errorMap);
        
        PrintWriter writer = null;
        try
        {
            writer = response.getWriter();
            writer.write(errorPage);
            writer.flush();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * getToken
     * 
     * @return the token
     */
    protected String getToken()
    {
        return this.token.get();
    }
    
    /**
     * getAppCode
     * 
     * @return the appCode
     */
    protected String getAppCode()
    {
        return this.appCode.get();
    }
    
    /**
     * getFactoryKey
     * 
     * @return the factoryKey
     */
    protected String getFactoryKey()
    {
        return this.factoryKey.get();
    }
    
    /**
     * getLanguage
     * 
     * @return the language
     */
    protected String getLanguage()
    {
        return this.language.get();
    }
    
    /**
     * getUserId
     * 
     * @return the userId
     */
    protected int getUserId()
    {
        return this.userId.get();
    }
    
    /**
     * getUsername
     * 
     * @return the username
     */
    protected String getUsername()
    {
        return this.username.get();
    }
    
    /**
     * getNickname
     * 
     * @return the nickname
     */
    protected String getNickname()
    {
        return this.nickname.get();
    }

}
