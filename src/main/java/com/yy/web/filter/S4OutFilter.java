package com.yy.web.filter;

import com.yy.web.webapi.visit.VisitCount;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Output step run after the request is answered: counts the visit
 * 
 *
 */
public class S4OutFilter extends FilterBase
{

    /**
     * construct
     * 
     * @param request
     * @param response
     */
    public S4OutFilter(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }
    
    @Override
    public int doFilter()
    {
        VisitCount.visit(this.getRequest());
        return 1;
    }
    
}
