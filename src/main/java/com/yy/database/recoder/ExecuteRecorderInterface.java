package com.yy.database.recoder;

public abstract class ExecuteRecorderInterface {
    private String appCode;
    private String factoryKey;
    private String source;
    
    public abstract void record(ExecuteStruct struct);

    public String getAppCode() {
        return appCode;
    }
    
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
    
    public String getFactoryKey() {
        return factoryKey;
    }
    
    public void setFactoryKey(String factoryKey) {
        this.factoryKey = factoryKey;
    }
    
    public String getSource() {
        return source;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
}
