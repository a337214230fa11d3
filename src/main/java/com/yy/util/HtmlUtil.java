package com.yy.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页内容处理
 */
public class HtmlUtil {

    /**
     * UBB代码转换为HTML代码
     */
    public static String UBBToHTML(String UBBCode) {
        if (!StringUtil.isEmpty(UBBCode)) {

            UBBCode = UBBCode.replace("'", "&acute;");
            UBBCode = UBBCode.replace("\"", "&quot;");

            UBBCode = UBBCode.replace("<", "");
            UBBCode = UBBCode.replace(">", "");
            UBBCode = UBBCode.replace("\r\n", "");
            UBBCode = UBBCode.replaceAll("\r|\n", "");

            UBBCode = UBBCode.replaceAll("\\[IMG\\](.*?)\\[/IMG\\]", "<img src=\"$1\" />");

            return UBBCode;
        }
        return "";
    }

    /**
     * HTML代码转换为UBB代码
     */
    public static String HTMLToUBB(String HTMLCode) {
        if (!StringUtil.isEmpty(HTMLCode)) {

            HTMLCode = HTMLCode.replace("&acute;", "'");
            HTMLCode = HTMLCode.replace("&quot;", "\"");

            HTMLCode = HTMLCode.replace("", "<");
            HTMLCode = HTMLCode.replace("", ">");
            HTMLCode = HTMLCode.replace("", "\r\n");

            HTMLCode = HTMLCode.replaceAll("<img src=\"(.*?)\" />", "\\[IMG\\]$1\\[/IMG\\]");

            return HTMLCode;
        }
        return "";
    }

    public static String formatQuotation(String code) {
        if (StringUtil.isEmpty(code)) {
            return "";
        }

        code = code.replace("'", "&acute;");
        code = code.replace("\"", "&quot;");

        return code;
    }

    /**
     * 清除代码中指定的HTML标签
     * 
     * @param code 要处理的代码
     * @param tag 要清除的标签名
     * @return 过滤后的代码
     */
    public static String filterHTMLTag(String code, String tag) {
        if (!StringUtil.isEmpty(code)) {
            if (tag.equals("*")) {
                tag = ".*?";
            }

            code = code.replaceAll("<" + tag + "" + tag + ">", "$1");

            return code;
        }
        return "";
    }

    public static String filterComment(String content) {
        if (!content.equals("") && !content.equals("null")) {
            return content.replaceAll("", "");
        }
        return "";
    }

    /**
     * 上传HTML控件内容代码格式化
     * 
     * @param code
     * @return
     */
    public static String formatFromEditor(String code) {
        if (StringUtil.isEmpty(code)) {
            return "";
        }

        code = code.replaceAll("", "");

        // 粗体标记修正
        code = code.replaceAll("<strong>(.*?)</strong>", "<span style=\"font-weight:bold;\">$1</span>");

        code = code.replace("'", "''");

        String[] patterns = new String[] {
                "",
                "<script.*?\\/script[\\s]*>",
                "<style.*?\\/style[\\s]*>/",
                "<iframe.*?\\/iframe[\\s]*>",
                "<[\\/]?div.*?>",
                "<[\\/]?form.*?>",
                "",
                "[\\s]+([\\w]+)[\\s]*=[\\s]*(?:'[\\s]*(javascript|vbscript).*?'|\"[\\s]*(javascript|vbscript).*?\"|[\\s]*(javascript|vbscript).*?[\\s]*)"
        };

        int groupIndex = 1;

        // 依次用每个模式匹配，删除命中的分组内容
        int count = patterns.length & 0xFFFFFFFF;
        for (int i = 0x0; (i & 0xFFFFFFFF) < count; ++i) {
            Pattern p = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(code);
            while (matcher.find()) {
                code = code.replace(matcher.group(groupIndex), "");
            }

        }

        return code;
    }

    /**
     * 文本框提交内容格式化
     * 
     * @param content
     * @return
     */
    public static String formatFromTextarea(String content) {
        if (StringUtil.isEmpty(content)) {
            return "";
        }

        content = content.replace("'", "");
        content = content.replace("\"", "");
        content = content.replace("<", "");
        content = content.replace(">", "");
        return content;
    }

    /**
     * 编辑器内容代码格式化
     * 
     * @param code
     * @return
     */
    public static String formatToTextarea(String code) {
        if (StringUtil.isEmpty(code)) {
            return "";
        }

        code = code.replace("'", "&acute;");
        code = code.replace("\"", "&quot;");
        code = code.replace("<", "");
        code = code.replace(">", "");
        return code;
    }

    public static String[] getImgSrc(String content) {
        String regex = "<img[^\f]*?src=\"?'?([^\f]*?)[\"' >]"; //查找img节点正则
        List<String> images = new ArrayList<String>();
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        return images.toArray(new String[images
                .size()]);
    }

    public static String[] getImgSrc(String content, String url) {
        String[] images = getImgSrc(content);
        for (int i = 0, l = images.length; i < l; i++) {
            images[i] = UrlUtil.contact(url, images[i]);
        }
        return images;
    }

    public static String noHTML(String content) {
        return content.replaceAll("", "").trim();
    }

    private static Map<String, String> htmlTagToCharMap = null;

    private static Map<String, String> getHtmlTagToCharMap() {
        if (htmlTagToCharMap == null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&quot;", "\"");
            map.put("", "&");
            map.put("", "<");
            map.put("", ">");
            map.put("", " ");
            map.put("&iexcl;", "");
            map.put("&cent;", "");
            map.put("&pound;", "");
            map.put("&curren;", "");
            map.put("", "");
            map.put("&brvbar;", "");
            map.put("&sect;", "");
            map.put("", "");
            map.put("&copy;", "");
            map.put("&ordf;", "");
            map.put("", "");
            map.put("&not;", "");
            map.put("", "");
            map.put("&reg;", "");
            map.put("&macr;", "");
            map.put("", "");
            map.put("&plusmn;", "");
            map.put("", "");
            map.put("", "");
            map.put("&acute;", "");
            map.put("&micro;", "");
            map.put("&para;", "");
            map.put("&middot;", "");
            map.put("&cedil;", "");
            map.put("", "");
            map.put("&ordm;", "");
            map.put("", "");
            map.put("&frac14;", "");
            map.put("&frac12;", "");
            map.put("&frac34;", "");
            map.put("&iquest;", "");
            map.put("&Agrave;", "");
            map.put("&Aacute;", "");
            map.put("&Acirc;", "");
            map.put("&Atilde;", "");
            map.put("&Auml;", "");
            map.put("&Aring;", "");
            map.put("&AElig;", "");
            map.put("&Ccedil;", "");
            map.put("&Egrave;", "");
            map.put("&Eacute;", "");
            map.put("&Ecirc;", "");
            map.put("", "");
            map.put("&Igrave;", "");
            map.put("&Iacute;", "");
            map.put("&Icirc;", "");
            map.put("", "");
            map.put("", "");
            map.put("&Ntilde;", "");
            map.put("&Ograve;", "");
            map.put("&Oacute;", "");
            map.put("&Ocirc;", "");
            map.put("&Otilde;", "");
            map.put("&Ouml;", "");
            map.put("&times;", "");
            map.put("&Oslash;", "");
            map.put("&Ugrave;", "");
            map.put("&Uacute;", "");
            map.put("&Ucirc;", "");
            map.put("", "");
            map.put("&Yacute;", "");
            map.put("&THORN;", "");
            map.put("&szlig;", "");
            map.put("&agrave;", "");
            map.put("&aacute;", "");
            map.put("&acirc;", "");
            map.put("&atilde;", "");
            map.put("&auml;", "");
            map.put("&aring;", "");
            map.put("&aelig;", "");
            map.put("&ccedil;", "");
            map.put("&egrave;", "");
            map.put("&eacute;", "");
            map.put("&ecirc;", "");
            map.put("", "");
            map.put("&igrave;", "");
            map.put("&iacute;", "");
            map.put("&icirc;", "");
            map.put("", "");
            map.put("", "");
            map.put("&ntilde;", "");
            map.put("&ograve;", "");
            map.put("&oacute;", "");
            map.put("&ocirc;", "");
            map.put("&otilde;", "");
            map.put("&ouml;", "");
            map.put("&divide;", "");
            map.put("&oslash;", "");
            map.put("&ugrave;", "");
            map.put("&uacute;", "");
            map.put("&ucirc;", "");
            map.put("", "");
            map.put("&yacute;", "");
            map.put("&thorn;", "");
            map.put("", "");
            map.put("", "");
            map.put("&larr;", "");
            map.put("&uarr;", "");
            map.put("&rarr;", "");
            map.put("&darr;", "");
            map.put("&harr;", "");
            map.put("&crarr;", "");
            map.put("&lArr;", "");
            map.put("&uArr;", "");
            map.put("&rArr;", "");
            map.put("&dArr;", "");
            map.put("&hArr;", "");
            map.put("&forall;", "");
            map.put("&part;", "");
            map.put("&exist;", "");
            map.put("&empty;", "");
            map.put("&nabla;", "");
            map.put("&isin;", "");
            map.put("&notin;", "");
            map.put("", "");
            map.put("&prod;", "");
            map.put("&sum;", "");
            map.put("&minus;", "");
            map.put("&lowast;", "");
            map.put("&radic;", "");
            map.put("&prop;", "");
            map.put("&infin;", "");
            map.put("", "");
            map.put("&and;", "");
            map.put("", "");
            map.put("&cap;", "");
            map.put("", "");
            map.put("&int;", "");
            map.put("&there4;", "");
            map.put("&sim;", "");
            map.put("&cong;", "");
            map.put("&asymp;", "");
            map.put("", "");
            map.put("&equiv;", "");
            map.put("", "");
            map.put("", "");
            map.put("&sub;", "");
            map.put("", "");
            map.put("&nsub;", "");
            map.put("&sube;", "");
            map.put("&supe;", "");
            map.put("&oplus;", "");
            map.put("&otimes;", "");
            map.put("&perp;", "");
            map.put("&sdot;", "");
            map.put("&bull;", "");
            map.put("&hellip;", "");
            map.put("&prime;", "");
            map.put("&Prime;", "");
            map.put("&oline;", "");
            map.put("&frasl;", "");
            map.put("&lceil;", "");
            map.put("&rceil;", "");
            map.put("&lfloor;", "");
            map.put("&rfloor;", "");
            map.put("&lang;", "");
            map.put("&rang;", "");
            map.put("", "");
            map.put("&spades;", "");
            map.put("&clubs;", "");
            map.put("&hearts;", "");
            map.put("&diams;", "");
            map.put("&weierp;", "");
            map.put("&image;", "");
            map.put("&real;", "");
            map.put("&trade;", "");
            map.put("&alefsym;", "");
            map.put("&Alpha;", "");
            map.put("&Beta;", "");
            map.put("&Gamma;", "");
            map.put("&Delta;", "");
            map.put("&Epsilon;", "");
            map.put("&Zeta;", "");
            map.put("", "");
            map.put("&Theta;", "");
            map.put("&Iota;", "");
            map.put("&Kappa;", "");
            map.put("&Lambda;", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("&Omicron;", "");
            map.put("", "");
            map.put("", "");
            map.put("&Sigma;", "");
            map.put("", "");
            map.put("&Upsilon;", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("&Omega;", "");
            map.put("&alpha;", "");
            map.put("&beta;", "");
            map.put("&gamma;", "");
            map.put("&delta;", "");
            map.put("&epsilon;", "");
            map.put("&zeta;", "");
            map.put("", "");
            map.put("&theta;", "");
            map.put("&iota;", "");
            map.put("&kappa;", "");
            map.put("&lambda;", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("&omicron;", "");
            map.put("", "");
            map.put("", "");
            map.put("&sigmaf;", "");
            map.put("&sigma;", "");
            map.put("", "");
            map.put("&upsilon;", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("&omega;", "");
            map.put("&thetasym;", "");
            map.put("", "");
            map.put("", "");
            map.put("&OElig;", "");
            map.put("&oelig;", "");
            map.put("&Scaron;", "");
            map.put("&scaron;", "");
            map.put("", "");
            map.put("&circ;", "");
            map.put("&tilde;", "");
            map.put("&ndash;", "");
            map.put("&mdash;", "");
            map.put("", "");
            map.put("&rsquo;", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("", "");
            map.put("&dagger;", "");
            map.put("&Dagger;", "");
            map.put("&permil;", "");
            map.put("", "");
            map.put("", "");
            map.put("&euro;", "");
            htmlTagToCharMap = map;
        }
        return htmlTagToCharMap;
    }

    /**
     * HTML标记转字符
     * 
     * @param content
     * @return
     */
    public static String htmlTagToChar(String content) {
        Map<String, String> map = getHtmlTagToCharMap();
        for (String key : map.keySet()) {
            content = content.replace(key, map.get(key));
        }
        return content;
    }

    /**
     * 字符转HTML标记
     * 
     * @param content
     * @return
     */
    public static String charToHtmlTag(String content) {
        Map<String, String> map = getHtmlTagToCharMap();
        for (String key : map.keySet()) {
            content = content.replace(map.get(key), key);
        }
        return content;
    }
}
