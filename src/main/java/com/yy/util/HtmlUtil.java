/*
 * Converts and filters user-submitted text for web pages: UBB [IMG] markup to HTML and back,
 * entity-escaping of quotes and angle brackets, removal of tags, comments and script-bearing
 * markup from editor output, extraction of img src values, and mapping between named HTML entities
 * and characters. All methods are static, and many return "" when StringUtil.isEmpty reports empty
 * input. The only shared state is a lazily built entity table that htmlTagToChar reads one way and
 * charToHtmlTag the other. UBBToHTML and HTMLToUBB largely undo each other, as do charToHtmlTag
 * and htmlTagToChar.
 */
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
        // Null or empty input yields "" rather than an exception.
        if (!StringUtil.isEmpty(UBBCode)) {

            UBBCode = UBBCode.replace("'", "&acute;");
            UBBCode = UBBCode.replace("\"", "&quot;");

            // Angle brackets are escaped before the [IMG] rule runs, so the img tag produced below
            // is the only raw markup in the result, e.g. "a<b[IMG]x.png[/IMG]" becomes "a&lt;b<img
            // src="x.png" />".
            UBBCode = UBBCode.replace("<", "&lt;");
            UBBCode = UBBCode.replace(">", "&gt;");
            UBBCode = UBBCode.replace("\r\n", "<br />");
            // CRLF pairs are replaced first so that each one becomes a single <br />; lone CR or
            // LF characters are converted after that.
            UBBCode = UBBCode.replaceAll("\r|\n", "<br />");

            // The lazy group stops at the first [/IMG], so two images on one line stay separate.
            // Quotes inside the URL were already turned into &quot;, so the src attribute cannot
            // be closed early by the URL.
            UBBCode = UBBCode.replaceAll("\\[IMG\\](.*?)\\[/IMG\\]", "<img src=\"$1\" />");

            return UBBCode;
        }
        return "";
    }

    /**
     * HTML代码转换为UBB代码
     */
    public static String HTMLToUBB(String HTMLCode) {
        // Reverses UBBToHTML's substitutions in the same order, returning "" for empty input.
        if (!StringUtil.isEmpty(HTMLCode)) {

            HTMLCode = HTMLCode.replace("&acute;", "'");
            HTMLCode = HTMLCode.replace("&quot;", "\"");

            HTMLCode = HTMLCode.replace("&lt;", "<");
            HTMLCode = HTMLCode.replace("&gt;", ">");
            // Every <br /> becomes CRLF, so a lone LF that UBBToHTML converted comes back as
            // "\r\n" and the round trip is not exact.
            HTMLCode = HTMLCode.replace("<br />", "\r\n");

            // Matches only the exact form UBBToHTML emits, a double-quoted src followed by " />";
            // other img tags are left as HTML.
            HTMLCode = HTMLCode.replaceAll("<img src=\"(.*?)\" />", "\\[IMG\\]$1\\[/IMG\\]");

            return HTMLCode;
        }
        return "";
    }

    /**
     * Applies the same two quote escapes that open UBBToHTML; HTMLToUBB turns them back into ' and
     * ".
     */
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
            // The literal "*" selects any tag name via a lazy wildcard. Any other value is
            // inserted into the regex unescaped, so regex metacharacters in it take effect.
            if (tag.equals("*")) {
                tag = ".*?";
            }

            // Only the opening and closing tags are dropped and the inner text stays, e.g.
            // filterHTMLTag("<b class=x>hi</b>", "b") gives "hi". Because '.' does not match line
            // breaks, a pair whose content spans lines is left untouched.
            code = code.replaceAll("<" + tag + "[^>]*>(.*?)</" + tag + ">", "$1");

            return code;
        }
        return "";
    }

    public static String filterComment(String content) {
        // Expects a non-null string; the literal text "null" is treated like empty input.
        if (!content.equals("") && !content.equals("null")) {
            // The class [^\f] matches every character except form feed, so comments spanning
            // several lines are removed. The lazy quantifier removes each comment on its own
            // instead of everything from the first "<!--" to the last "-->".
            return content.replaceAll("<!--[^\\f]*?-->", "");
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

        // Line breaks are removed first because the '.*?' patterns below do not match across
        // lines; afterwards a script block written over several lines is a single match.
        code = code.replaceAll("\r|\n", "");

        // 粗体标记修正
        code = code.replaceAll("<strong>(.*?)</strong>", "<span style=\"font-weight:bold;\">$1</span>");

        // The patterns remove, in order: comments, script, style and iframe blocks with their
        // content, div, form and input tags (content kept), and
        // object/embed/applet/frame/frameset/base/meta/link tags. After that, on* event attributes
        // are removed; the lookahead requires a '>' before any '<', so only text inside a tag
        // matches. The final pattern removes any attribute whose value starts with javascript or
        // vbscript.
        String[] patterns = new String[] {
                "<!--.*?-->",
                "<script.*?\\/script[\\s]*>",
                "<style.*?\\/style[\\s]*>",
                "<iframe.*?\\/iframe[\\s]*>",
                "<[\\/]?div.*?>",
                "<[\\/]?form.*?>",
                "<[\\/]?input.*?>",
                "<[\\/]?(object|embed|applet|frame|frameset|base|meta|link)\\b.*?>",
                "[\\s]+on[\\w]+[\\s]*=[\\s]*(?:'[^']*'|\"[^\"]*\"|[^\\s>]*)(?=[^<]*>)",
                "[\\s]+([\\w]+)[\\s]*=[\\s]*(?:'[\\s]*(javascript|vbscript).*?'|\"[\\s]*(javascript|vbscript).*?\"|[\\s]*(javascript|vbscript).*?[\\s]*)"
        };

        // 依次用每个模式匹配，删除命中的分组内容
        for (int i = 0; i < patterns.length; i++) {
            // CASE_INSENSITIVE makes "<SCRIPT" and "onClick" match as well.
            Pattern p = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(code);
            // The matcher keeps scanning the string it was created on, while each hit is removed
            // from the current code with a literal replace that deletes every copy of that exact
            // text.
            while (matcher.find()) {
                code = code.replace(matcher.group(), "");
            }

        }

        // Each single quote is doubled, the form SQL string literals use for an embedded quote,
        // e.g. "it's" becomes "it''s".
        code = code.replace("'", "''");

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

        // The four characters are swapped for their full-width forms rather than entities, so the
        // result has no ASCII quotes or angle brackets and htmlTagToChar does not turn them back.
        content = content.replace("'", "＇");
        content = content.replace("\"", "＂");
        content = content.replace("<", "＜");
        content = content.replace(">", "＞");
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

        // The entities match UBBToHTML's, and '&' is not escaped, so entities already in the text
        // pass through unchanged.
        code = code.replace("'", "&acute;");
        code = code.replace("\"", "&quot;");
        code = code.replace("<", "&lt;");
        code = code.replace(">", "&gt;");
        return code;
    }

    /**
     * Returns an empty array when no img tag matches; content must not be null.
     */
    public static String[] getImgSrc(String content) {
        // The Java escape \f puts a form-feed character inside the class, so [^\f] means "any
        // character". The capture starts after src= and an optional " or ', and ends at the first
        // quote, space or '>', e.g. <img alt="x" src="a.png"> gives "a.png" and src=b.gif> gives
        // "b.gif".
        String regex = "<img[^\f]*?src=\"?'?([^\f]*?)[\"' >]"; //查找img节点正则
        List<String> images = new ArrayList<String>();
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        // toArray fills a new array sized to the list, which the two-argument overload then
        // overwrites in place.
        return images.toArray(new String[images
                .size()]);
    }

    public static String[] getImgSrc(String content, String url) {
        String[] images = getImgSrc(content);
        for (int i = 0, l = images.length; i < l; i++) {
            // Each src is replaced by the result of UrlUtil.contact with the given url as its
            // first argument.
            images[i] = UrlUtil.contact(url, images[i]);
        }
        return images;
    }

    /**
     * Removes everything from each '<' to the next '>' and trims the ends, so "<p> Hi </p>" gives
     * "Hi"; entities such as &nbsp; are left as they are.
     */
    public static String noHTML(String content) {
        return content.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * Cache for the entity table; it stays null until the first htmlTagToChar or charToHtmlTag
     * call.
     */
    private static Map<String, String> htmlTagToCharMap = null;

    private static Map<String, String> getHtmlTagToCharMap() {
        // The table is filled in a local map and assigned to the field only once every entry is in
        // place.
        if (htmlTagToCharMap == null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&quot;", "\"");
            map.put("&amp;", "&");
            map.put("&lt;", "<");
            map.put("&gt;", ">");
            // &nbsp; maps to an ordinary space, so htmlTagToChar yields plain spaces and
            // charToHtmlTag turns every plain space into &nbsp;.
            map.put("&nbsp;", " ");
            map.put("&iexcl;", "¡");
            map.put("&cent;", "¢");
            map.put("&pound;", "£");
            map.put("&curren;", "¤");
            map.put("&yen;", "¥");
            map.put("&brvbar;", "¦");
            map.put("&sect;", "§");
            map.put("&uml;", "¨");
            map.put("&copy;", "©");
            map.put("&ordf;", "ª");
            map.put("&laquo;", "«");
            map.put("&not;", "¬");
            map.put("&shy;", "­");
            map.put("&reg;", "®");
            map.put("&macr;", "¯");
            map.put("&deg;", "°");
            map.put("&plusmn;", "±");
            map.put("&sup2;", "²");
            map.put("&sup3;", "³");
            // &acute; maps to the acute accent, not the apostrophe, so text escaped by UBBToHTML
            // or formatToTextarea comes back from htmlTagToChar with ´ in place of '.
            map.put("&acute;", "´");
            map.put("&micro;", "µ");
            map.put("&para;", "¶");
            map.put("&middot;", "·");
            map.put("&cedil;", "¸");
            map.put("&sup1;", "¹");
            map.put("&ordm;", "º");
            map.put("&raquo;", "»");
            map.put("&frac14;", "¼");
            map.put("&frac12;", "½");
            map.put("&frac34;", "¾");
            map.put("&iquest;", "¿");
            map.put("&Agrave;", "À");
            map.put("&Aacute;", "Á");
            map.put("&Acirc;", "Â");
            map.put("&Atilde;", "Ã");
            map.put("&Auml;", "Ä");
            map.put("&Aring;", "Å");
            map.put("&AElig;", "Æ");
            map.put("&Ccedil;", "Ç");
            map.put("&Egrave;", "È");
            map.put("&Eacute;", "É");
            map.put("&Ecirc;", "Ê");
            map.put("&Euml;", "Ë");
            map.put("&Igrave;", "Ì");
            map.put("&Iacute;", "Í");
            map.put("&Icirc;", "Î");
            map.put("&Iuml;", "Ï");
            map.put("&ETH;", "Ð");
            map.put("&Ntilde;", "Ñ");
            map.put("&Ograve;", "Ò");
            map.put("&Oacute;", "Ó");
            map.put("&Ocirc;", "Ô");
            map.put("&Otilde;", "Õ");
            map.put("&Ouml;", "Ö");
            map.put("&times;", "×");
            map.put("&Oslash;", "Ø");
            map.put("&Ugrave;", "Ù");
            map.put("&Uacute;", "Ú");
            map.put("&Ucirc;", "Û");
            map.put("&Uuml;", "Ü");
            map.put("&Yacute;", "Ý");
            map.put("&THORN;", "Þ");
            map.put("&szlig;", "ß");
            map.put("&agrave;", "à");
            map.put("&aacute;", "á");
            map.put("&acirc;", "â");
            map.put("&atilde;", "ã");
            map.put("&auml;", "ä");
            map.put("&aring;", "å");
            map.put("&aelig;", "æ");
            map.put("&ccedil;", "ç");
            map.put("&egrave;", "è");
            map.put("&eacute;", "é");
            map.put("&ecirc;", "ê");
            map.put("&euml;", "ë");
            map.put("&igrave;", "ì");
            map.put("&iacute;", "í");
            map.put("&icirc;", "î");
            map.put("&iuml;", "ï");
            map.put("&eth;", "ð");
            map.put("&ntilde;", "ñ");
            map.put("&ograve;", "ò");
            map.put("&oacute;", "ó");
            map.put("&ocirc;", "ô");
            map.put("&otilde;", "õ");
            map.put("&ouml;", "ö");
            map.put("&divide;", "÷");
            map.put("&oslash;", "ø");
            map.put("&ugrave;", "ù");
            map.put("&uacute;", "ú");
            map.put("&ucirc;", "û");
            map.put("&uuml;", "ü");
            map.put("&yacute;", "ý");
            map.put("&thorn;", "þ");
            map.put("&yuml;", "ÿ");
            map.put("&fnof;", "ƒ");
            map.put("&larr;", "←");
            map.put("&uarr;", "↑");
            map.put("&rarr;", "→");
            map.put("&darr;", "↓");
            map.put("&harr;", "↔");
            map.put("&crarr;", "↵");
            map.put("&lArr;", "⇐");
            map.put("&uArr;", "⇑");
            map.put("&rArr;", "⇒");
            map.put("&dArr;", "⇓");
            map.put("&hArr;", "⇔");
            map.put("&forall;", "∀");
            map.put("&part;", "∂");
            map.put("&exist;", "∃");
            map.put("&empty;", "∅");
            map.put("&nabla;", "∇");
            map.put("&isin;", "∈");
            map.put("&notin;", "∉");
            map.put("&ni;", "∋");
            map.put("&prod;", "∏");
            map.put("&sum;", "∑");
            map.put("&minus;", "−");
            map.put("&lowast;", "∗");
            map.put("&radic;", "√");
            map.put("&prop;", "∝");
            map.put("&infin;", "∞");
            map.put("&ang;", "∠");
            map.put("&and;", "∧");
            map.put("&or;", "∨");
            map.put("&cap;", "∩");
            map.put("&cup;", "∪");
            map.put("&int;", "∫");
            map.put("&there4;", "∴");
            map.put("&sim;", "∼");
            map.put("&cong;", "≅");
            map.put("&asymp;", "≈");
            map.put("&ne;", "≠");
            map.put("&equiv;", "≡");
            map.put("&le;", "≤");
            map.put("&ge;", "≥");
            map.put("&sub;", "⊂");
            map.put("&sup;", "⊃");
            map.put("&nsub;", "⊄");
            map.put("&sube;", "⊆");
            map.put("&supe;", "⊇");
            map.put("&oplus;", "⊕");
            map.put("&otimes;", "⊗");
            map.put("&perp;", "⊥");
            map.put("&sdot;", "⋅");
            map.put("&bull;", "•");
            map.put("&hellip;", "…");
            map.put("&prime;", "′");
            map.put("&Prime;", "″");
            map.put("&oline;", "‾");
            map.put("&frasl;", "⁄");
            map.put("&lceil;", "⌈");
            map.put("&rceil;", "⌉");
            map.put("&lfloor;", "⌊");
            map.put("&rfloor;", "⌋");
            map.put("&lang;", "〈");
            map.put("&rang;", "〉");
            map.put("&loz;", "◊");
            map.put("&spades;", "♠");
            map.put("&clubs;", "♣");
            map.put("&hearts;", "♥");
            map.put("&diams;", "♦");
            map.put("&weierp;", "℘");
            map.put("&image;", "ℑ");
            map.put("&real;", "ℜ");
            map.put("&trade;", "™");
            map.put("&alefsym;", "ℵ");
            map.put("&Alpha;", "Α");
            map.put("&Beta;", "Β");
            map.put("&Gamma;", "Γ");
            map.put("&Delta;", "Δ");
            map.put("&Epsilon;", "Ε");
            map.put("&Zeta;", "Ζ");
            map.put("&Eta;", "Η");
            map.put("&Theta;", "Θ");
            map.put("&Iota;", "Ι");
            map.put("&Kappa;", "Κ");
            map.put("&Lambda;", "Λ");
            map.put("&Mu;", "Μ");
            map.put("&Nu;", "Ν");
            map.put("&Xi;", "Ξ");
            map.put("&Omicron;", "Ο");
            map.put("&Pi;", "Π");
            map.put("&Rho;", "Ρ");
            map.put("&Sigma;", "Σ");
            map.put("&Tau;", "Τ");
            map.put("&Upsilon;", "Υ");
            map.put("&Phi;", "Φ");
            map.put("&Chi;", "Χ");
            map.put("&Psi;", "Ψ");
            map.put("&Omega;", "Ω");
            map.put("&alpha;", "α");
            map.put("&beta;", "β");
            map.put("&gamma;", "γ");
            map.put("&delta;", "δ");
            map.put("&epsilon;", "ε");
            map.put("&zeta;", "ζ");
            map.put("&eta;", "η");
            map.put("&theta;", "θ");
            map.put("&iota;", "ι");
            map.put("&kappa;", "κ");
            map.put("&lambda;", "λ");
            map.put("&mu;", "μ");
            map.put("&nu;", "ν");
            map.put("&xi;", "ξ");
            map.put("&omicron;", "ο");
            map.put("&pi;", "π");
            map.put("&rho;", "ρ");
            map.put("&sigmaf;", "ς");
            map.put("&sigma;", "σ");
            map.put("&tau;", "τ");
            map.put("&upsilon;", "υ");
            map.put("&phi;", "φ");
            map.put("&chi;", "χ");
            map.put("&psi;", "ψ");
            map.put("&omega;", "ω");
            map.put("&thetasym;", "ϑ");
            map.put("&upsih;", "ϒ");
            map.put("&piv;", "ϖ");
            map.put("&OElig;", "Œ");
            map.put("&oelig;", "œ");
            map.put("&Scaron;", "Š");
            map.put("&scaron;", "š");
            map.put("&Yuml;", "Ÿ");
            map.put("&circ;", "ˆ");
            map.put("&tilde;", "˜");
            map.put("&ndash;", "–");
            map.put("&mdash;", "—");
            map.put("&lsquo;", "‘");
            map.put("&rsquo;", "’");
            map.put("&sbquo;", "‚");
            map.put("&ldquo;", "“");
            map.put("&rdquo;", "”");
            map.put("&bdquo;", "„");
            map.put("&dagger;", "†");
            map.put("&Dagger;", "‡");
            map.put("&permil;", "‰");
            map.put("&lsaquo;", "‹");
            map.put("&rsaquo;", "›");
            map.put("&euro;", "€");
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
        // HashMap iteration order is unspecified, so the order of the other replacements is
        // arbitrary; only &amp; is given a fixed position.
        for (String key : map.keySet()) {
            // &amp; is skipped here and handled after the loop, so "&amp;lt;" ends as the text
            // "&lt;" and not as "<".
            content = key.equals("&amp;") ? content : content.replace(key, map.get(key));
        }
        return content.replace("&amp;", "&"); // &amp; 最后转，避免转出的 & 与后面的字符再组成标记
    }

    /**
     * 字符转HTML标记
     * 
     * @param content
     * @return
     */
    public static String charToHtmlTag(String content) {
        // Expects a non-null string; it walks the same table as htmlTagToChar, replacing values
        // with keys.
        Map<String, String> map = getHtmlTagToCharMap();
        content = content.replace("&", "&amp;"); // & 最先转，避免转出的标记被再次转义
        for (String key : map.keySet()) {
            // &amp; is skipped because '&' was already escaped; since spaces map to &nbsp;, "a &
            // b" ends as "a&nbsp;&amp;&nbsp;b".
            content = key.equals("&amp;") ? content : content.replace(map.get(key), key);
        }
        return content;
    }
}
