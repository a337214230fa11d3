package com.yy.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 请求参数与会话数据的读取
 *
 */
public class ServletHttp {

    /**
     * 获取请求参数，没有时返回 null
     *
     * @param request
     * @param name
     * @return String
     */
    public static String request_S(HttpServletRequest request, String name) {
        if (request == null) {
            return null;
        }
        return request.getParameter(name);
    }

    /**
     * 获取会话数据，没有时返回 ""
     *
     * @param session
     * @param name
     * @return String
     */
    public static String session_S(HttpSession session, String name) {
        if (session == null) {
            return "";
        }
        Object value = session.getAttribute(name);
        return value == null ? "" : value.toString();
    }

}
