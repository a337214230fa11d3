package com.yy.web.filter;

import com.yy.web.WebSite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches a request by its path prefix
 * 
 *
 */
public abstract class S3PathFilter extends FilterBase
{

    /**
     * construct
     * 
     * @param request
     * @param response
     */
    public S3PathFilter(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }

    @Override
    public int doFilter()
    {
        if (this.pathOf("api"))
        {
            return this.requestApi();
        }
        else if (this.pathOf("assets"))
        {
            return this.requestAssets();
        }
        else if (this.pathOf("combo"))
        {
            return this.requestCombo();
        }
        else if (this.pathOf("page"))
        {
            return this.requestPage();
        }
        else if (this.pathOf("upload"))
        {
            return this.requestUpload();
        }
        else if (this.pathOf("expand"))
        {
            return this.requestExpand();
        }
        else if (this.pathOf(WebSite.specialPaths))
        {
            return this.requestSpecials();
        }
        else
        {
            return this.requestOther();
        }
    }
    
    /**
     * requestApi
     * 
     * @return int
     */
    public abstract int requestApi();
    
    /**
     * requestAssets
     * 
     * @return int
     */
    public abstract int requestAssets();
    
    /**
     * requestCombo
     * 
     * @return int
     */
    public abstract int requestCombo();
    
    /**
     * requestPage
     * 
     * @return int
     */
    public abstract int requestPage();
    
    /**
     * requestUpload
     * 
     * @return int
     */
    public abstract int requestUpload();
    
    /**
     * requestExpand
     * 
     * @return int
     */
    public abstract int requestExpand();

    /**
     * requestSpecials
     * 
     * @return int
     */
    public abstract int requestSpecials();
    
    /**
     * requestOther
     * 
     * @return int
     */
    public abstract int requestOther();
    
}
