package com.yy.web.webapi.userdevice;

public class UserDeviceCode {
    public static final int CHECK_SUCCESS = 1;  // 核验成功
    public static final int CHECK_FAILED = 0;  // 核验不成功
    public static final int CHECK_TIMEOUT = 2;  // 过期
}
