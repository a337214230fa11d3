package com.yy.encrypt;

import com.yy.util.StringUtil;

import java.util.Base64;

public class BASE64 {
    private String  key;
    private boolean urlFriendly;
    private String keyEncoded1;
    private String keyEncoded2;
    private int keyEncoded1Length;
    private int keyEncoded2Length;


    public BASE64(String key) {
        this.key = key;
        this.urlFriendly = false;
        this.init();
    }

    public BASE64(String key, boolean urlFriendly) {
        this.key = key;
        this.urlFriendly = urlFriendly;
        this.init();
    }

    /**
     * 初始化key对象
     */
    private void init() {
        this.keyEncoded1 = this.encodeDo(this.key);
        this.keyEncoded2 = this.encodeDo(this.keyEncoded1);
        this.keyEncoded1Length = this.keyEncoded1.length();
        this.keyEncoded2Length = this.keyEncoded2.length();
    }

    /**
     * base64加密
     * @param content
     * @return
     */
    public String encode(String content) {
        String value = encodeDo(this.keyEncoded1 + content);
        value = encodeDo(this.keyEncoded2 + value);
        value = value.replaceAll("\r|\n", "");

        if (this.urlFriendly) {
            return value.replace("=", "-");
        }
        return value;
    }

    /**
     * base64解密
     * @param content
     * @return
     */
    public String decode(String content){
        if (this.urlFriendly) {
            content = content.replace("-", "=");
        }
        String value = decodeDo(content).substring(this.keyEncoded2Length);
        value = decodeDo(value);

        if (value.length() >= this.keyEncoded1Length) {
        	value = value.substring(this.keyEncoded1Length);
        }
        
        return value;
    }

    /**
     * base64加密
     * @param str
     * @return
     */
    private String encodeDo(final String str) {
    	if (!StringUtil.isEmpty(str)) {
    		Base64.Encoder encoder = Base64.getEncoder();
    		return encoder.encodeToString(str.getBytes()).trim();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * base64解密
     * @param str
     * @return
     */
    private String decodeDo(final String str) {
    	if (!StringUtil.isEmpty(str)) {
    		Base64.Decoder decoder = Base64.getDecoder();
    		return new String(decoder.decode(str)).trim();
    	}
    	else {
    		return null;
    	}
    }
}
