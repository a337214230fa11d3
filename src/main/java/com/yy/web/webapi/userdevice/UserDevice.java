package com.yy.web.webapi.userdevice;

import com.yy.encrypt.AES;
import com.yy.java.config.JavaConfig;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.webapi.userdevice.struct.UserDeviceEncryptDataStruct;

import java.util.Date;

public class UserDevice {
    public static final int TIMEOUT = 30;  // 单位：分钟

    private static AES getAES(String deviceId, String deviceSecret) {
        return JavaConfig.getAES(deviceId, deviceSecret);
    }

    public static String encrypt(String deviceId, String uuid, String deviceSecret) {
        UserDeviceEncryptDataStruct user = new UserDeviceEncryptDataStruct();
        user.setDeviceId(deviceId);
        user.setUuid(uuid);
        user.setDatetime((new Date()).getTime());

        String json = MapValue.toJSONString(user);
        AES aes = UserDevice.getAES(deviceId, deviceSecret);
        return aes.encrypt(json);
    }

    public static UserDeviceEncryptDataStruct decrypt(String deviceStr, String deviceId, String uuid, String deviceSecret) {
        AES aes = UserDevice.getAES(deviceId, deviceSecret);
        String json = aes.decrypt(deviceStr);
        if (!StringUtil.isEmpty(json)) {
            return MapValue.asObject(json, UserDeviceEncryptDataStruct.class);
        }

        return null;
    }

    public static int check(String deviceStr, String deviceId, String uuid, String deviceSecret) {
        UserDeviceEncryptDataStruct user = UserDevice.decrypt(deviceStr, deviceId, uuid, deviceSecret);
        if (user == null) return UserDeviceCode.CHECK_FAILED;
        if (!user.getDeviceId().equals(deviceId) || !user.getUuid().equals(uuid)) return UserDeviceCode.CHECK_FAILED;

        long now = (new Date()).getTime();  // 毫秒
        long datetime = user.getDatetime();  // 毫秒
        if (now - datetime < TIMEOUT * 60 * 1_000) {  // 30 分钟过期
            return UserDeviceCode.CHECK_SUCCESS;
        } else {
            return UserDeviceCode.CHECK_TIMEOUT;
        }
    }
}
