/*
 * Holds one socket message; headerSize is stored as given and is not computed from the other
 * fields here.
 */
package com.yy.streamdata.socket;

import com.yy.util.MapValue;

import java.nio.charset.StandardCharsets;

/**
 * Socket数据流结构：头部（headerSize, messageId, action, params, type）+ 正文字节
 *
 *
 */
public class StreamDataStruct {

    private int headerSize;
    private String messageId;
    private String action;
    private MapValue params;
    private String type;
    private byte[] data;

    public int getHeaderSize() {
        return headerSize;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public MapValue getParams() {
        return params;
    }

    public void setParams(MapValue params) {
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // The array is kept by reference, so later changes to it show through getData.
        this.data = data;
    }

    // 正文以 UTF-8 字节保存
    public void setData(String data) {
        // Example: "é" is stored as two bytes, so the array length counts bytes, not characters;
        // null stays null.
        this.data = (data == null) ? null : data.getBytes(StandardCharsets.UTF_8);
    }

    public String getStringData() {
        // Decodes with UTF-8 to match setData(String); bytes that are not valid UTF-8 come back as
        // replacement characters.
        return (data == null) ? null : new String(data, StandardCharsets.UTF_8);
    }
}
