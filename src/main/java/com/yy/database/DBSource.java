package com.yy.database;

import com.yy.database.recoder.ExecuteRecorderInterface;
import com.yy.log.Logger;

import java.lang.reflect.Constructor;

public class DBSource
{
    public final static String DEFAULT_DB_SOURCE = "yiyuen";
    
    private static Class<? extends ExecuteRecorderInterface> executeRecorder;
    
    private String appCode;
    private String factoryKey;
    
    public DBSource(String appCode, String factoryKey)
    {
        this.appCode = appCode;
        this.factoryKey = factoryKey;
    }

    public static void setExecuteRecord(Class<? extends ExecuteRecorderInterface> recorder) {
        DBSource.executeRecorder = recorder;
    }
    
    public Database useSource(String source)
    {
        Database database = new Database(factoryKey, source);
        setRecorder(database, factoryKey, source);
        return database;
    }
    
    private void setRecorder(Database database, String factoryKey, String source)
    {
        if (executeRecorder != null)
        {
            try
            {
                Constructor<? extends ExecuteRecorderInterface> constructor = executeRecorder.getConstructor();
                if (constructor != null)
                {
                    ExecuteRecorderInterface executeRecorder = constructor.newInstance();
                    executeRecorder.setAppCode(appCode);
                    executeRecorder.setFactoryKey(factoryKey);
                    executeRecorder.setSource(source);
                    database.setExecuteRecorder(executeRecorder);
                }
            }
            catch (Exception ex)
            {
                Logger.printStackTrace(ex);
            }
        }
    }
}
