/*
 * Plain bean that pairs a device id and a uuid with a device secret. The setters store whatever
 * they are given, null included, and the getters return it unchanged.
 */
package com.yy.web.webapi.userdevice.struct;

public class UserDeviceFrontDataStruct {
    private String deviceId;
    private String uuid;
    private String deviceSecret;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }
}
