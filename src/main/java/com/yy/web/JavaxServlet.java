package com.yy.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 持有当前请求与响应的基类
 *
 */
public class JavaxServlet {

    private HttpServletRequest request;
    private HttpServletResponse response;

    public JavaxServlet(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }

    /**
     * 获取会话，没有请求时返回 null
     *
     * @return HttpSession
     */
    public HttpSession getSession() {
        if (this.request == null) {
            return null;
        }
        return this.request.getSession();
    }

}
