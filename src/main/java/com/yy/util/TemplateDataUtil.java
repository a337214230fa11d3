package com.yy.util;

/**
 * 模板中的 $util，可调用其静态方法
 */
public class TemplateDataUtil {
}
