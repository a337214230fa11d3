package com.yy.web.webapi.numbermetadata.struct;

public class MetaComputeStruct {
    private long baseMode;
    private long secondMode;

    public long getBaseMode() {
        return baseMode;
    }

    public void setBaseMode(long baseMode) {
        this.baseMode = baseMode;
    }

    public long getSecondMode() {
        return secondMode;
    }

    public void setSecondMode(long secondMode) {
        this.secondMode = secondMode;
    }
}
