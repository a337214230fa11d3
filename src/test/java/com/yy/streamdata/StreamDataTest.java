package com.yy.streamdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.yy.TestServer;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.util.MapValue;

public class StreamDataTest
{
    private static String text(StreamDataStruct data)
    {
        return data.getMessageId() + "|" + data.getAction() + "|" + data.getParams() + "|" + data.getType() + "|" + data.getStringData();
    }

    @Test
    public void socketFramesRoundTripWithTheConfiguredOrAGivenSecret()
    {
        TestServer.port();
        StreamDataStruct data = new StreamDataStruct();
        data.setMessageId("m1");
        data.setAction("tell");
        MapValue params = new MapValue();
        params.put("k", "v:1");
        data.setParams(params);
        data.setData("第一行\n第二行");
        String expected = "m1|tell|{\"k\":\"v:1\"}|text|第一行\n第二行";
        assertEquals(expected, text(StreamData.parse(StreamData.build(data))));

        byte[] frame = StreamData.buildBySecret(data, "another-secret", "another-secretIv", null);
        assertEquals(expected, text(StreamData.parseBySecret(frame, "another-secret", "another-secretIv", null)));
        assertNull(StreamData.parse(frame).getAction());

        data.setData((byte[]) null);
        data.setParams(null);
        assertEquals("m1|tell|{}|text|null", text(StreamData.parse(StreamData.build(data))));
    }

    @Test
    public void websocketDataIsActionAndData()
    {
        com.yy.streamdata.websocket.StreamDataStruct data = com.yy.streamdata.websocket.StreamData.build("tell", new MapValue());
        ((MapValue) data.getData()).put("n", 1);
        com.yy.streamdata.websocket.StreamDataStruct parsed = com.yy.streamdata.websocket.StreamData.parse(JSON.toJSONString(data));
        assertEquals("tell", parsed.getAction());
        assertEquals("{\"n\":1}", JSON.toJSONString(parsed.getData()));
        assertNull(com.yy.streamdata.websocket.StreamData.parse("null"));
    }
}
