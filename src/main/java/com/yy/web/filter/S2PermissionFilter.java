package com.yy.web.filter;

import com.yy.util.StringUtil;
import com.yy.web.WebSite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves the site, token and user information of the current request
 * 
 *
 */
public class S2PermissionFilter extends FilterBase
{
    private String token;
    
    private String appCode;
    
    private String factoryKey;
    
    private String language;
    
    private int userId;
    
    private String username;
    
    private String nickname;

    /**
     * construct
     * 
     * @param request
     * @param response
     */
    public S2PermissionFilter(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }
    
    @Override
    public int doFilter()
    {
        WebSite webSite = new WebSite(getRequest(), getResponse());
        webSite.useDefault();
        //the visit API's own request does not ask the visit API again
        boolean queryResult = this.pathOf("api/base/visit") || webSite.queryAndInitFromApi();
        this.token = webSite.getAndUpdateToken();
        this.appCode = webSite.getAppCode();
        this.factoryKey = webSite.getFactoryKey();
        this.language = webSite.getLanguage();
        this.userId = webSite.getUserId();
        this.username = webSite.getUsername();
        this.nickname = webSite.getNickname();
        //1 means success, any other value is an error code
        if (!queryResult || StringUtil.isEmpty(this.factoryKey))
        {
            return 2002002;
        }
        return 1;
    }
    
    /**
     * getToken
     * 
     * @return the token
     */
    public String getToken()
    {
        return this.token;
    }
    
    /**
     * getAppCode
     * 
     * @return the appCode
     */
    public String getAppCode()
    {
        return this.appCode;
    }
    
    /**
     * getFactoryKey
     * 
     * @return the factoryKey
     */
    public String getFactoryKey()
    {
        return this.factoryKey;
    }

    /**
     * getLanguage
     * 
     * @return the language
     */
    public String getLanguage()
    {
        return this.language;
    }
    
    /**
     * getUserId
     * 
     * @return the userId
     */
    public int getUserId()
    {
        return this.userId;
    }
    
    /**
     * getUsername
     * 
     * @return the username
     */
    public String getUsername()
    {
        return this.username;
    }
    
    /**
     * getNickname
     * 
     * @return the nickname
     */
    public String getNickname()
    {
        return this.nickname;
    }
    
}
