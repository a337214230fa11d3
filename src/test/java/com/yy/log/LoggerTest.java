package com.yy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.java.config.JavaConfig;

public class LoggerTest
{
    @BeforeClass
    public static void logs()
    {
        if (JavaConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
    }

    @Test
    public void entriesAfterAnIdStayReadableWhileLogging()
    {
        Logger.log("logger-test one");
        List<QueueDataStruct> all = Logger.list();
        int id = (int) all.get(all.size() - 1).getId();
        Logger.log("logger-test two");
        List<QueueDataStruct> after = Logger.list(id);
        Logger.log("logger-test three");
        assertEquals(1, after.size());
        assertTrue(after.get(0).getMessage().contains("logger-test two"));
    }

    @Test
    public void directoryQueueKeepsTheLatestEntries()
    {
        for (int i = 0; i <= Logger.QUEUE_MAX; i++)
        {
            Logger.log("entry " + i, "logger-test");
        }
        List<QueueDataStruct> list = Logger.list("logger-test");
        assertEquals(Logger.QUEUE_MAX, list.size());
        assertTrue(list.get(Logger.QUEUE_MAX - 1).getMessage().contains("entry " + Logger.QUEUE_MAX));
    }

    @Test
    public void releaseModeWritesEachMessageAtOnce() throws Exception
    {
        String message = "logger-test written " + System.nanoTime();
        Logger.isDebug = false;
        try
        {
            Logger.log(message, "logger-file-test");
        }
        finally
        {
            Logger.isDebug = true;
        }
        Field systemPath = Logger.class.getDeclaredField("systemPath");
        systemPath.setAccessible(true);
        File log = new File(systemPath.get(null) + "logs/logger-file-test/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(message));
    }
}
