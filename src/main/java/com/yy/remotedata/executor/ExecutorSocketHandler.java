package com.yy.remotedata.executor;

import com.yy.database.Database;
import com.yy.log.Logger;
import com.yy.service.socket.server.KeepAliveHandler;
import com.yy.statuscode.StatuscodeMap;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.streamdata.socket.StreamData;
import com.yy.streamdata.socket.StreamDataStruct;
import com.yy.util.HttpUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.response.Responsor;

import java.sql.ResultSet;
import java.util.List;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
Executor Socket 接收们
 */
public class ExecutorSocketHandler extends IoFilterAdapter implements IoHandler {

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 新建一个会话，session[" + session.getId() + "]", "remoteData");
    }

    
    @Override
    public void sessionOpened(IoSession session) throws Exception {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 成功打开新会话，session[" + session.getId() + "]", "remoteData");

        //注册
        regist(session);
    }

    
    @Override
    public void sessionClosed(IoSession session) {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 连接会话关闭，session[" + session.getId() + "]", "remoteData");
    }

    
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 空闲，session[" + session.getId() + "]", "remoteData");
    }

    
    @Override
    public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 信息传递异常，session[" + session.getId() + "]，" + throwable.getMessage(), "remoteData");
        session.closeNow();
    }

    
    @Override
    public void messageReceived(IoSession session, Object data) throws Exception {

        //keep alive
        if (KeepAliveHandler.isRequest((byte[])data)) {
            session.write(KeepAliveHandler.getResponse());

            return;
        } else if (KeepAliveHandler.isResponse((byte[])data)) {
            return;//不处理;
        }

        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 收到消息，session[" + session.getId() + "]", "remoteData");

        try {
            parseData(session, StreamData.parse((byte[])data));
        } catch (Exception e) {
            Logger.printStackTrace(ExecutorSocketClient.SOCKET_NAME + " 解析失败，session[" + session.getId() + "]", e, "remoteData");
        }
    }


    @Override
    public void messageSent(IoSession session, Object data) throws Exception {
        byte[] bytes = (byte[])data;
        if (KeepAliveHandler.isRequest(bytes) || KeepAliveHandler.isResponse(bytes)) {
            //不记录保持连接
            return;
        }

        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 发送数据，session[" + session.getId() + "]", "remoteData");
    }


    public void inputClosed(IoSession session) throws Exception {
        Logger.log(ExecutorSocketClient.SOCKET_NAME + " 输入已关闭，session[" + session.getId() + "]", "remoteData");
        session.closeNow();
    }
    
    /**
    注册连接
     */
    private void regist(IoSession session) {

        //标识server端注册
        StreamDataStruct streamDataStruct = new StreamDataStruct();
        streamDataStruct.setAction("regist");

        MapValue params = new MapValue();
        params.put("factoryKey", WebConfig.getDefaultFactory());
        params.put("identity", "executor");
        streamDataStruct.setParams(params);

        //发送
        send(session, streamDataStruct);
    }
    
    /**
    客户端接收数据
     */
    private void parseData(IoSession session, StreamDataStruct dataStruct) {
        String action = dataStruct.getAction();
        if (action.equals("regist")) {//注册
            StatuscodeMap sm = StatuscodeMap.parse(StringUtil.newString(dataStruct.getData()));

            if (sm.getCode() != 1) {
                Logger.log("Socket 注册失败", "remoteData");
            }
        } else if (action.equals("dbSelect")) {//数据库查询
            dbSelect(session, dataStruct);
        } else if (action.equals("httpRequest")) {//http请求
            httpRequest(session, dataStruct);
        }
    }

    /**
    数据返回
     */
    private void send(IoSession session, StatuscodeTypeMap<List<MapValue>> sm, String requestId) {
        MapValue params = new MapValue();
        params.put("requestId", requestId);

        StreamDataStruct dataStruct = new StreamDataStruct();
        dataStruct.setAction("response");
        
        dataStruct.setParams(params);
        dataStruct.setData(sm.toJson());

        send(session, dataStruct);
    }
    
    /**
    向Server发送
     */
    private void send(IoSession session, StreamDataStruct data) {
        long sessionId = session.getId();

        try {
            session.write(StreamData.build(data));
        } catch (Exception e) {
            Logger.log("RemortDataSocketServer发送失败 ，sessionId[" + sessionId + "]" + data, "remoteData");
        }
    }
    
    /**
    数据库select
     */
    private void dbSelect(IoSession session, StreamDataStruct dataStruct) {
        MapValue params = dataStruct.getParams();
        String requestId = StringUtil.unNull(params.get("requestId"));
        String db = StringUtil.unNull(params.get("db"));

        String sql = StringUtil.newString(dataStruct.getData());


        //查询数据库
        Responsor responsor = new Responsor(null, null);
        responsor.useDefault();

        StatuscodeTypeMap<List<MapValue>> sm = new StatuscodeTypeMap<List<MapValue>>();
        List<MapValue> list = null;
        ResultSet rs = null;
        try {
            rs = responsor.useDBSource(db).select(sql);
            list = responsor.putResult(rs);

            sm.setCode(1);
            sm.setResult(list);
        } catch (Exception e) {
            Logger.printStackTrace(e, "remoteData");
            sm.setDescription("数据库查询失败，" + e.getMessage());
        } finally {
            Database.close(rs);
        }


        //返回数据
        send(session, sm, requestId);
    }
    
    /**
    http请求
     */
    private void httpRequest(IoSession session, StreamDataStruct dataStruct) {
        MapValue params = dataStruct.getParams();
        String requestId = StringUtil.unNull(params.get("requestId"));

        String url = StringUtil.unNull(params.get("url"));
        String method = StringUtil.unNull(params.get("method")).toLowerCase();

        //url参数替换
        MapValue urlParams = new MapValue();
        String newUrl = StringUtil.substitute(url, urlParams);

        StatuscodeTypeMap<List<MapValue>> sm = new StatuscodeTypeMap<List<MapValue>>();

        if (method.equals("get")) {
            try {
                sm = HttpUtil.get(newUrl).toStatuscodeArrayTypeMap(MapValue.class);
            } catch (Exception e) {
                sm.setDescription(newUrl + "请求失败，" + e.getMessage());
            }
        } else {
            Logger.log("暂不支持", "remoteData");
        }

        //返回数据
        send(session, sm, requestId);
    }
}
