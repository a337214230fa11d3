/*
 * Plain bean with a device id, a uuid and a long datetime. JavaConfigTest fills it with a time in
 * milliseconds, turns it into JSON with MapValue.toJSONString and AES-encrypts the result before
 * handing it to UserDevice.check.
 */
package com.yy.web.webapi.userdevice.struct;

public class UserDeviceEncryptDataStruct {
    private String deviceId;
    private String uuid;
    private long datetime;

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

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
