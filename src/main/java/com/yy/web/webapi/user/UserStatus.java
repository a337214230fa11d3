package com.yy.web.webapi.user;

/**
 * 状态
 *
 */
public class UserStatus {
    public static final int DISABLED = 0;  // 禁用
    public static final int NORMAL = 1;  // 正常
    public static final int UN_CHECKED = 2;  // 未审核
}
