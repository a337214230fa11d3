package com.yy.web.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Security step run before the others; lets every request go on
 * 
 *
 */
public class S1SecurityFilter extends FilterBase
{

    /**
     * construct
     * 
     * @param request
     * @param response
     */
    public S1SecurityFilter(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }
    
    @Override
    public int doFilter()
    {
        return 1;
    }
    
}
