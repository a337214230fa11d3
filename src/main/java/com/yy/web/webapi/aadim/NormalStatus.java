package com.yy.web.webapi.aadim;

public class NormalStatus {
    public static final int DISABLED = 0;  // 禁用
    public static final int ENABLED = 1;  // 正常
    public static final int UN_CHECKED = 2;  // 未审核
}
