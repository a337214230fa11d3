package com.yy.web.response.interfaces;

/**
 * 响应接口
 *
 */
public interface DoResponse {
    /**
     * 处理响应
     *
     * @return 响应码
     * */
    int doResponse();
}
