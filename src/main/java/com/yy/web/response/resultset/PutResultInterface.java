package com.yy.web.response.resultset;

public interface PutResultInterface {
    Object put(String key, Object value);
}
