package com.yy.timertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.yy.log.Logger;
import com.yy.todo.ThreadQueueRun;
import com.yy.todo.TodoInterface;
import com.yy.web.config.WebConfig;

public class TimerTaskTest
{
    @BeforeClass
    public static void logs()
    {
        if (WebConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
    }

    private static TimerTaskService<Void, Void> service(TaskConfig config, final AtomicInteger runs, final CountDownLatch ran)
    {
        config.setPeriodBase(200);
        return new TimerTaskService<Void, Void>(config, new TodoInterface<Void, Void>()
        {
            public Void todo(Void param)
            {
                runs.incrementAndGet();
                ran.countDown();
                return null;
            }
        });
    }

    @Test
    public void runsAtStartThenEveryPeriodUntilStopped() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch first = new CountDownLatch(1);
        TaskConfig config = new TaskConfig("timer-test", 2, true);
        config.setRunWhenStartDelay(0);
        TimerTaskService<Void, Void> service = service(config, runs, first);
        service.start();
        assertTrue(first.await(300, TimeUnit.MILLISECONDS));
        Thread.sleep(1000);
        service.stop();
        assertFalse(service.isStarted());
        int stopped = runs.get();
        assertTrue("runs " + stopped, stopped >= 2 && stopped <= 4);
        Thread.sleep(600);
        assertEquals(stopped, runs.get());
    }

    @Test
    public void stopAlsoEndsPendingStartRunAndMaxTimesLimitsRuns() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        TaskConfig config = new TaskConfig("timer-test", 100, true);
        config.setRunWhenStartDelay(1);
        TimerTaskService<Void, Void> service = service(config, runs, new CountDownLatch(0));
        service.start();
        service.stop();
        Thread.sleep(1300);
        assertEquals(0, runs.get());

        service = service(new TaskConfig("timer-test", 0, false, 2), runs, new CountDownLatch(0));
        service.start();
        Thread.sleep(1200);
        service.stop();
        assertEquals(2, runs.get());
    }

    @Test
    public void skipsRunWhileLastOneIsGoing() throws Exception
    {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch inside = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final TimerTaskService<Void, Void> service = new TimerTaskService<Void, Void>(new TaskConfig("timer-test", 1), new TodoInterface<Void, Void>()
        {
            public Void todo(Void param)
            {
                runs.incrementAndGet();
                inside.countDown();
                try
                {
                    release.await();
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        });
        Thread slow = new Thread(new Runnable()
        {
            public void run()
            {
                service.todo();
            }
        });
        slow.start();
        assertTrue(inside.await(2, TimeUnit.SECONDS));
        assertTrue(service.isRunning());
        service.todo();
        assertEquals(1, runs.get());
        release.countDown();
        slow.join();
        service.todo();
        assertEquals(2, runs.get());
    }

    @Test
    public void queueRunsItemsOneAfterAnother() throws Exception
    {
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        ThreadQueueRun queue = new ThreadQueueRun();
        queue.add(new TodoInterface<Void, TodoInterface<Void, Void>>()
        {
            public Void todo(final TodoInterface<Void, Void> done)
            {
                log.add("1 start");
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(1500);
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                        log.add("1 done");
                        done.todo(null);
                    }
                }).start();
                return null;
            }
        });
        queue.add(new TodoInterface<Void, TodoInterface<Void, Void>>()
        {
            public Void todo(TodoInterface<Void, Void> done)
            {
                log.add("2 fails");
                throw new IllegalStateException("queue-test");
            }
        });
        queue.add(new TodoInterface<Void, TodoInterface<Void, Void>>()
        {
            public Void todo(TodoInterface<Void, Void> done)
            {
                log.add("3");
                done.todo(null);
                return null;
            }
        });
        queue.run();
        assertEquals(Arrays.asList("1 start", "1 done", "2 fails", "3"), log);
    }
}
