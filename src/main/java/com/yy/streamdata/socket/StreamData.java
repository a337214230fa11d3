package com.yy.streamdata.socket;

import com.alibaba.fastjson.JSON;
import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Socket数据流规约：headerSize行 <br/> 头字串 <br/> 正文字节 <br/> 整体经AES加密
 *
 *
 */
public class StreamData {

    private static final String LINE_SPLITER = "\n";

    // 传输协议正常处理必须的字节长度，至少要以"headerSize:XXX\n"的形式,"XXX"最长有多少位，增加其他字符
    private static final int FRONT_BYTE_SIZE = 50;

    public static StreamDataStruct parse(byte[] bytes) {
        return parseBySecret(bytes, JavaConfig.getSecret(), JavaConfig.getSecretIv(), null);
    }

    public static StreamDataStruct parseBySecret(byte[] bytes, String secret, String secretIv, String logDir) {
        StreamDataStruct dataStruct = new StreamDataStruct();
        try {
            bytes = JavaConfig.getAES(secret, secretIv).decrypt(bytes);
            byte[] frontBytes = new byte[FRONT_BYTE_SIZE];
            for (int i = 0; i < FRONT_BYTE_SIZE; i++) { // 取缓冲字节长度，以方便取前部的头字串
                frontBytes[i] = bytes[i];
            }
            String headerSizeLine = StringUtil.newString(frontBytes).split(LINE_SPLITER)[0];
            int headerSize = NumberUtil.parseInt(headerSizeLine.split(":")[1].trim());
            int headerContentBeginIndex = (headerSizeLine + LINE_SPLITER).getBytes().length;

            // 取头字串
            ByteArrayOutputStream headersByteStream = new ByteArrayOutputStream();
            headersByteStream.write(bytes, headerContentBeginIndex, headerSize);
            String headerContent = StringUtil.newString(headersByteStream.toByteArray());
            headersByteStream.close();

            Logger.log("StreamData headerContent: " + headerContent, logDir);

            // 解析头字串参数
            String paramsKeyValueRg = "([^\\:]*?)\\:(.*?)$";
            for (String line : headerContent.split(LINE_SPLITER)) {
                if (StringUtil.isEmpty(line)) {
                    continue;
                }

                Matcher matcher = Pattern.compile(paramsKeyValueRg).matcher(line);

                String name = "";
                String value = "";
                if (matcher.find()) {
                    try {
                        name = matcher.group(1);
                        value = matcher.group(2);
                    } catch (Exception e) {
                    }
                }

                if (name.equals("headerSize")) {
                    dataStruct.setHeaderSize(NumberUtil.parseInt(value));
                } else if (name.equals("messageId")) {
                    dataStruct.setMessageId(value);
                } else if (name.equals("action")) {
                    dataStruct.setAction(value);
                } else if (name.equals("params")) {
                    MapValue params;
                    if (!StringUtil.isEmpty(value)) {
                        params = MapValue.as(JSON.parseObject(value));
                    } else {
                        params = new MapValue();
                    }
                    dataStruct.setParams(params);
                } else if (name.equals("type")) {
                    dataStruct.setType(value);
                }
            }

            // 取剩余的字节长度，作为正文内容的字节数组
            int contentBeginIndex = headerContentBeginIndex + headerSize;
            int contentSize = bytes.length - contentBeginIndex;

            if (contentSize > 0) {
                ByteArrayOutputStream contentByteStream = new ByteArrayOutputStream();

                contentByteStream.write(bytes, contentBeginIndex, contentSize);

                dataStruct.setData(contentByteStream.toByteArray());
                contentByteStream.close();
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return dataStruct;
    }

    public static byte[] build(StreamDataStruct dataStruct) {
        return buildBySecret(dataStruct, JavaConfig.getSecret(), JavaConfig.getSecretIv(), null);
    }

    public static byte[] buildBySecret(StreamDataStruct dataStruct, String secret, String secretIv, String logDir) {
        String messageId = StringUtil.unNull(dataStruct.getMessageId());

        String action = dataStruct.getAction();
        MapValue params = dataStruct.getParams();
        String paramsStr = "";

        String type = dataStruct.getType();
        if (StringUtil.isEmpty(type)) {
            type = "text";
        }

        try {
            paramsStr = params.toJSONString();
        } catch (Exception e) {
        }

        String messageIdLine = "messageId:" + messageId + LINE_SPLITER;
        String actionLine = "action:" + action + LINE_SPLITER;
        String paramsLine = "params:" + paramsStr + LINE_SPLITER;
        String typeLine = "type:" + type + LINE_SPLITER;

        int headerSize = (messageIdLine + actionLine + paramsLine + typeLine).getBytes().length;
        String headerSizeLine = "headerSize:" + headerSize + LINE_SPLITER;

        StringBuffer headerDataBuffer = new StringBuffer();
        headerDataBuffer.append(headerSizeLine);
        headerDataBuffer.append(messageIdLine);
        headerDataBuffer.append(actionLine);
        headerDataBuffer.append(paramsLine);
        headerDataBuffer.append(typeLine);

        Logger.log("StreamData build: " + headerDataBuffer, logDir);

        byte[] headerData = StringUtil.getBytes(headerDataBuffer.toString());
        byte[] data = dataStruct.getData();
        byte[] outData = null;

        if (data != null && data.length > 0) {
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                out.write(headerData);
                out.write(data);
                outData = out.toByteArray();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        } else {
            outData = headerData;
        }

        return JavaConfig.getAES(secret, secretIv).encrypt(outData);
    }

}
