package com.yy.web.filter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the filter steps: holds the request and response
 * 
 *
 */
public abstract class FilterBase
{
    private HttpServletRequest request;
    
    private HttpServletResponse response;

    /**
     * construct
     * 
     * @param request
     * @param response
     */
    public FilterBase(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }
    
    /**
     * runs the step, returns 1 to go on, otherwise an error code
     * 
     * @return int
     */
    public abstract int doFilter();
    
    /**
     * whether the request path, less the context path, is the given first path or below it
     * 
     * @param path
     * @return boolean
     */
    public boolean pathOf(String path)
    {
        String uri = this.request.getRequestURI();
        String contextPath = this.request.getContextPath();
        if (contextPath != null && !contextPath.isEmpty() && uri.startsWith(contextPath))
        {
            uri = uri.substring(contextPath.length());
        }
        return uri.equals("/" + path) || uri.startsWith("/" + path + "/");
    }
    
    /**
     * whether the request path is one of the given first paths or below it
     * 
     * @param paths
     * @return boolean
     */
    public boolean pathOf(List<String> paths)
    {
        for (String path : paths)
        {
            if (this.pathOf(path))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * getRequest
     * 
     * @return the request
     */
    public HttpServletRequest getRequest()
    {
        return this.request;
    }
    
    /**
     * getResponse
     * 
     * @return the response
     */
    public HttpServletResponse getResponse()
    {
        return this.response;
    }
    
}
