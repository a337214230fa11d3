package com.yy.util.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 扩展名（或输出数据类型）对应的 Content-Type
 */
public class HttpContentType {
    private static final String[][] TYPES = {
        {"json", "application/json;charset=UTF-8"},
        {"jsonp", "application/javascript;charset=UTF-8"},
        {"text", "text/plain;charset=UTF-8"},
        {"byte", "application/octet-stream"},
        {"excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
        {"html", "text/html;charset=UTF-8"},
        {"htm", "text/html;charset=UTF-8"},
        {"css", "text/css;charset=UTF-8"},
        {"js", "application/javascript;charset=UTF-8"},
        {"txt", "text/plain;charset=UTF-8"},
        {"xml", "text/xml;charset=UTF-8"},
        {"svg", "image/svg+xml"},
        {"ico", "image/x-icon"},
        {"jpg", "image/jpeg"},
        {"jpeg", "image/jpeg"},
        {"png", "image/png"},
        {"gif", "image/gif"},
        {"webp", "image/webp"},
        {"woff", "font/woff"},
        {"woff2", "font/woff2"},
        {"ttf", "font/ttf"},
        {"mp3", "audio/mpeg"},
        {"wav", "audio/wav"},
        {"ogg", "audio/ogg"},
        {"mp4", "video/mp4"},
        {"mpeg", "video/mpeg"},
        {"webm", "video/webm"},
        {"flv", "video/x-flv"},
        {"pdf", "application/pdf"},
        {"zip", "application/zip"},
        {"rar", "application/x-rar-compressed"},
        {"doc", "application/msword"},
        {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
        {"xls", "application/vnd.ms-excel"},
        {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
        {"ppt", "application/vnd.ms-powerpoint"},
        {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
    };

    /**
     * 所有类型，每次返回一个新的可修改的 Map
     * @return 小写扩展名 -> Content-Type
     */
    public static Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        for (String[] type : TYPES) {
            map.put(type[0], type[1]);
        }
        return map;
    }

    /**
     * 是否为文本类型（忽略 ;charset=）
     * @param contentType Content-Type
     * @return 是否文本
     */
    public static boolean isTextType(String contentType) {
        if (contentType == null) {
            return false;
        }
        String type = contentType.split(";")[0].trim().toLowerCase();
        return type.startsWith("text/") || type.endsWith("/json") || type.endsWith("/javascript") || type.endsWith("/xml")
                || type.endsWith("+xml") || type.endsWith("+json") || type.equals("application/x-www-form-urlencoded");
    }
}
