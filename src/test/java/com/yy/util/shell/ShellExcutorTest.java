package com.yy.util.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;
import com.yy.log.QueueDataStruct;
import com.yy.util.SleepUtil;
import com.yy.util.read.BufferedInReader;
import com.yy.util.read.ReadCallback;

/**
 * A command's output through ShellExcutor and BufferedInReader, and SleepUtil.
 */
public class ShellExcutorTest
{
    @BeforeClass
    public static void logs()
    {
        if (JavaConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
    }

    private static class Lines implements ReadCallback
    {
        final List<String> lines = new ArrayList<>();

        final CountDownLatch done;

        String content;

        Lines(CountDownLatch done)
        {
            this.done = done;
        }

        public void readLine(String line)
        {
            lines.add(line);
        }

        public void complete(String content)
        {
            this.content = content;
            done.countDown();
        }
    }

    @Test
    public void runCommandLineLogsItsOutput() throws Exception
    {
        ShellExcutor.run("echo hello  shell-test");
        long end = System.currentTimeMillis() + 10000;
        boolean found = false;
        while (!found && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            for (QueueDataStruct item : new ArrayList<>(Logger.list()))
            {
                found |= item.getMessage().contains("\nhello shell-test\n");
            }
        }
        assertTrue(found);
    }

    @Test
    public void callbacksGetTheLinesAndTheWholeText() throws Exception
    {
        CountDownLatch done = new CountDownLatch(2);
        Lines out = new Lines(done);
        Lines err = new Lines(done);
        ShellExcutor.run(new String[] { "sh", "-c", "echo one; echo two; echo oops >&2" }, out, err);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[one, two]", out.lines.toString());
        assertEquals("one\ntwo", out.content);
        assertEquals("oops", err.content);

        assertEquals("a\nb", BufferedInReader.read(new ByteArrayInputStream("a\r\nb\n".getBytes())));
        assertEquals("中", BufferedInReader.read(new ByteArrayInputStream("中".getBytes("GBK")), "GBK"));
    }

    @Test
    public void sleepWaitsUnlessInterrupted() throws Exception
    {
        long start = System.currentTimeMillis();
        SleepUtil.sleep(1);
        assertTrue(System.currentTimeMillis() - start >= 1000);

        Thread.currentThread().interrupt();
        start = System.currentTimeMillis();
        SleepUtil.sleep(5, 6);
        assertTrue(Thread.interrupted());
        assertTrue(System.currentTimeMillis() - start < 1000);
    }
}
