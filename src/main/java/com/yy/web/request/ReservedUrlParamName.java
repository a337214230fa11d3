package com.yy.web.request;

/**
 * ReservedUrlParamName class
 * 
 *
 */
public class ReservedUrlParamName
{
    /** 访问令牌 */
    public static final String TOKEN = "token";
    
    /** 访问令牌 */
    public static final String TOKEN2 = "token2";
    
    /** 请求数据类型 */
    public static final String DATA_TYPE = "__dataType";
    
    /** 附件文件名 */
    public static final String ATTACHMENT_FILENAME = "__attachmentFilename";
    
    /** 排序 */
    public static final String SORT = "__sort";
    
    /** 查询 */
    public static final String QUERY = "__query";
    
    /** 页面 */
    public static final String PAGE = "__page";
    
    /** 页面大小 */
    public static final String PAGE_SIZE = "__pageSize";
    
    /** 查询结果数 */
    public static final String LIMIT = "__limit";

    /** 需要解码的请求参数 */
    public static final String DECODE_PARAMS = "__decodeParams";

}
