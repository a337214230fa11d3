package com.yy.web.webapi.userdevice;

import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.DateUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiParam;
import com.yy.web.request.annotation.enums.Method;
import com.yy.web.request.annotation.enums.ParamType;
import com.yy.web.webapi.aadim.NormalStatus;
import com.yy.web.webapi.dbsource.DBSourceAbstract;
import com.yy.web.webapi.dbsource.DbSourceCache;
import com.yy.web.webapi.dbsource.struct.DBSourceCacheDataStruct;
import com.yy.web.webapi.userdevice.struct.UserDeviceFrontDataStruct;
import com.yy.web.webapi.userdevice.struct.UserDeviceStruct;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ApiClass(path = "base/userDevice")
public class UserDeviceApi extends DBSourceAbstract {
    public static final String DB_SOURCE_DIM_KEY = "userDevice";

    public UserDeviceApi(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);

        DBSourceCacheDataStruct dbSourceCacheData = DbSourceCache.getInstance().get(DB_SOURCE_DIM_KEY);
        String dbSource = null;
        String sqlNamespace = null;
        if (dbSourceCacheData != null) {
            dbSource = dbSourceCacheData.getDbSource();
            sqlNamespace = dbSourceCacheData.getSqlNamespace();
        }

        if (StringUtil.isEmpty(dbSource)) dbSource = "yiyuen";
        if (StringUtil.isEmpty(sqlNamespace)) sqlNamespace = "base.userDevice.";

        this.setDbSource(dbSource);
        this.setSqlNamespace(sqlNamespace);
    }

    @ApiAction(methods = {Method.POST}, params = {
        @ApiParam(name = "type", type = ParamType.INT),
        @ApiParam(name = "uuid", type = ParamType.STRING),
        @ApiParam(name = "deviceName", type = ParamType.STRING),
    })
    public StatuscodeTypeMap<UserDeviceFrontDataStruct> create() {
        int type = getIntParam("type");
        String uuid = getStringParam("uuid").trim();
        String deviceName = getStringParam("deviceName").trim();

        uuid = cleanSqlXSS(uuid);
        deviceName = cleanSqlXSS(deviceName);

        return create(type, uuid, deviceName);
    }

    public StatuscodeTypeMap<UserDeviceFrontDataStruct> create(int type, String uuid, String deviceName) {
        MapValue qParams = new MapValue();
        qParams.put("type", type);
        qParams.put("uuid", uuid);
        UserDeviceFrontDataStruct userDevice = this.dbSelectOne(this.getDbSource(), this.getSqlNamespace() + "queryByUuid", qParams, null, UserDeviceFrontDataStruct.class);
        if (userDevice == null) {
            String deviceId = StringUtil.gid();
            String deviceSecret = StringUtil.gid16();

            UserDeviceStruct params = new UserDeviceStruct();
            params.setDeviceId(deviceId);
            params.setType(type);
            params.setUuid(uuid);
            params.setDeviceName(deviceName);
            params.setDeviceSecret(deviceSecret);
            params.setCreateDatetime(new Date());
            params.setStatus(NormalStatus.ENABLED);
            MapValue item = MapValue.as(params);

            int result = this.dbUpdate(this.getDbSource(), this.getSqlNamespace() + "create", item);
            if (result > 0) {
                userDevice = new UserDeviceFrontDataStruct();
                userDevice.setDeviceId(deviceId);
                userDevice.setUuid(uuid);
                userDevice.setDeviceSecret(deviceSecret);

                return StatuscodeTypeMap.success(userDevice);
            }

            return StatuscodeTypeMap.faild(null);
        }

        return StatuscodeTypeMap.success(userDevice);
    }

    @ApiAction(login = true, params = {
        @ApiParam(name = "deviceId", type = ParamType.STRING),
        @ApiParam(name = "deviceStr", type = ParamType.STRING),
    })
    public StatuscodeTypeMap<Integer> bindUser() {
        String deviceId = getStringParam("deviceId").trim();
        String deviceStr = getStringParam("deviceStr").trim();

        deviceId = cleanSqlXSS(deviceId);
        deviceStr = cleanSqlXSS(deviceStr);

        int userId = getUserId();
        if (UserDeviceApi.check(deviceStr, deviceId) == UserDeviceCode.CHECK_SUCCESS) {
            return bindUser(deviceId, userId);
        }

        return StatuscodeTypeMap.faild(null);
    }

    public StatuscodeTypeMap<Integer> bindUser(String deviceId, int userId) {
        MapValue qParams = new MapValue();
        qParams.put("deviceId", deviceId);
        qParams.put("userId", userId);

        return this.dbUpdateMap(this.getDbSource(), this.getSqlNamespace() + "bindUser", qParams);
    }

    @ApiAction(params = {
        @ApiParam(name = "deviceId", type = ParamType.STRING),
        @ApiParam(name = "deviceStr", type = ParamType.STRING),
    })
    public StatuscodeTypeMap<Integer> updateLastDatetime() {
        String deviceId = getStringParam("deviceId").trim();
        String deviceStr = getStringParam("deviceStr").trim();

        deviceId = cleanSqlXSS(deviceId);
        deviceStr = cleanSqlXSS(deviceStr);

        if (UserDeviceApi.check(deviceStr, deviceId) == UserDeviceCode.CHECK_SUCCESS) {
            return updateLastDatetime(deviceId);
        }

        return StatuscodeTypeMap.faild(null);
    }

    public StatuscodeTypeMap<Integer> updateLastDatetime(String deviceId) {
        MapValue qParams = new MapValue();
        qParams.put("deviceId", deviceId);
        qParams.put("lastDatetime", DateUtil.get(1));

        return this.dbUpdateMap(this.getDbSource(), this.getSqlNamespace() + "updateLastDatetime", qParams);
    }

    public static int check(String deviceStr, String deviceId) {
        MapValue qParams = new MapValue();
        qParams.put("deviceId", deviceId);
        UserDeviceApi api = new UserDeviceApi(null, null);
        MapValue userDevice = api.dbSelectOne(api.getDbSource(), api.getSqlNamespace() + "querySecret", qParams);
        if (userDevice != null) {
            String uuid = userDevice.getString("uuid");
            String deviceSecret = userDevice.getString("deviceSecret");

            if (!StringUtil.isEmpty(uuid) && !StringUtil.isEmpty(deviceSecret)) {
                return UserDevice.check(deviceStr, deviceId, uuid, deviceSecret);
            }
        }

        return UserDeviceCode.CHECK_FAILED;
    }
}
