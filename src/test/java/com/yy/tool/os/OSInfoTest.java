package com.yy.tool.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.yy.log.Logger;
import com.yy.tool.os.struct.DiskSpeedStruct;
import com.yy.tool.os.struct.NetworkSpeedStruct;

public class OSInfoTest
{
    @Test
    public void readsThisMachine()
    {
        assertTrue(OSInfo.getOsName().length() > 0);
        assertNotNull(OSInfo.getCpuName());
        double cpu = OSInfo.getCpuPercent();
        assertTrue("cpu " + cpu, cpu >= 0 && cpu <= 1);
        assertEquals(OSInfo.getCpu().getLogicalProcessorCount(), OSInfo.getCpuPercents().length);

        long memory = OSInfo.getMemorySize();
        long available = OSInfo.getMemoryAvailable();
        assertTrue(memory > 0 && available > 0 && available <= memory);
        assertTrue(OSInfo.getMemoryUsed() > 0 && OSInfo.getMemoryUsed() <= memory);
        assertTrue(OSInfo.formatBytes(memory).matches("[0-9.]+ [KMGT]B"));

        int disks = OSInfo.getDisks().length;
        assertTrue(disks > 0 && OSInfo.getDiskSizes().length == disks && OSInfo.getDiskWriteBytes().length == disks);
        assertTrue(Arrays.stream(OSInfo.getDiskReadBytes()).max().getAsLong() > 0);
        long root = new File("/").getTotalSpace();
        assertTrue(Arrays.stream(OSInfo.getFileStoreSizes()).anyMatch(size -> size == root));
        long[] used = OSInfo.getFileStoreUsed();
        long[] free = OSInfo.getFileStoreAvailables();
        for (int i = 0; i < used.length; i++)
        {
            assertTrue(used[i] >= 0 && free[i] >= 0);
        }

        String[] names = OSInfo.getNetworkNames();
        assertTrue(names.length > 0 && OSInfo.getNetworkMacAddrs().length == names.length);
        assertEquals(names.length, OSInfo.getNetworkIPv4Addrs().length);
        assertNotNull(OSInfo.getNetworkDnsServer());
    }

    @Test
    public void watchesRecordSpeeds() throws Exception
    {
        OSInfo.startDiskWatch();
        OSInfo.startNetworkWatch();
        try
        {
            String network = OSInfo.getNetworkNames()[0];
            NetworkSpeedStruct net = next(network, null);
            NetworkSpeedStruct net2 = next(network, net);
            assertEquals((net2.getReceiveBytes() - net.getReceiveBytes()) / Math.max(1, (net2.getDatetime() - net.getDatetime()) / 1000), net2.getReceiveSpeed());
            assertEquals((net2.getSendBytes() - net.getSendBytes()) / Math.max(1, (net2.getDatetime() - net.getDatetime()) / 1000), net2.getSendSpeed());

            DiskSpeedStruct disk = next(0, null);
            DiskSpeedStruct disk2 = next(0, disk);
            assertEquals(OSInfo.getDisks()[0].getName(), disk2.getName());
            assertEquals(disk2, OSInfo.getDiskSpeeds(disk2.getName()));
            assertEquals((disk2.getWriteBytes() - disk.getWriteBytes()) / Math.max(1, (disk2.getDatetime() - disk.getDatetime()) / 1000), disk2.getWriteSpeed());
            assertEquals((disk2.getReadBytes() - disk.getReadBytes()) / Math.max(1, (disk2.getDatetime() - disk.getDatetime()) / 1000), disk2.getReadSpeed());
        }
        finally
        {
            OSInfo.stopDiskWatch();
            OSInfo.stopNetworkWatch();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void networkWatchKeepsTheLatestSamples() throws Exception
    {
        Method update = OSInfo.class.getDeclaredMethod("updateNetworkSpeeds");
        update.setAccessible(true);
        for (int i = 0; i <= Logger.QUEUE_MAX; i++)
        {
            update.invoke(null);
        }
        Field samples = OSInfo.class.getDeclaredField("networkSpeedsMap");
        samples.setAccessible(true);
        for (List<?> list : ((Map<String, List<?>>) samples.get(null)).values())
        {
            assertEquals(Logger.QUEUE_MAX, list.size());
        }
    }

    /** Waits for the sample recorded after the given one. */
    private static NetworkSpeedStruct next(String name, NetworkSpeedStruct last) throws InterruptedException
    {
        for (int i = 0; i < 100; i++, Thread.sleep(50))
        {
            NetworkSpeedStruct speed = OSInfo.getNetworkSpeeds().get(name);
            if (speed != null && speed != last)
            {
                return speed;
            }
        }
        throw new AssertionError("no network sample");
    }

    private static DiskSpeedStruct next(int index, DiskSpeedStruct last) throws InterruptedException
    {
        for (int i = 0; i < 160; i++, Thread.sleep(50))
        {
            DiskSpeedStruct speed = OSInfo.getDiskSpeed(index);
            if (speed != null && speed != last)
            {
                return speed;
            }
        }
        throw new AssertionError("no disk sample");
    }
}
