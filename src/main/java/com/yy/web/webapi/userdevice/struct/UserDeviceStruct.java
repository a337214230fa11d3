/*
 * Plain bean for one device record: string id, uuid, name and secret, int type and status, and a
 * creation Date. Nothing is checked or defaulted beyond Java's own defaults, so type and status
 * read 0 and the strings and the date read null until they are set.
 */
package com.yy.web.webapi.userdevice.struct;

import java.util.Date;

public class UserDeviceStruct {
    private String deviceId;
    private int type;
    private String uuid;
    private String deviceName;
    private String deviceSecret;
    /**
     * The setter keeps the Date object it is given, so a later change to that Date shows through
     * getCreateDatetime.
     */
    private Date createDatetime;
    private int status;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
