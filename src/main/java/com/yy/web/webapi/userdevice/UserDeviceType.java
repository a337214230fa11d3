package com.yy.web.webapi.userdevice;

public class UserDeviceType {
    public static final int APP = 100;
    public static final int WEB = 200;
    public static final int WX_MINI = 300;
    public static final int WX_MP = 301;
}
