package com.yy.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;

/**
 * Item stored in the cache tests, and the stores they run in.
 */
public class CacheItem
{
    /** memory, Redis, disk: each store alone */
    public static final boolean[][] STORES = {{true, false, false}, {false, true, false}, {false, false, true}};

    public int id;

    public String name;

    public Date time;

    public static CacheItem of(int id, String name)
    {
        return of(id, name, new Date());
    }

    public static CacheItem of(int id, String name, Date time)
    {
        CacheItem item = new CacheItem();
        item.id = id;
        item.name = name;
        item.time = time;
        return item;
    }

    public static List<CacheItem> list(CacheItem... items)
    {
        return new ArrayList<CacheItem>(Arrays.asList(items));
    }

    /** "1a,2b" for the ids and names of a list, "null" for none */
    public static String text(List<CacheItem> items)
    {
        if (items == null)
        {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (CacheItem item : items)
        {
            text.append(text.length() > 0 ? "," : "").append(item.id).append(item.name);
        }
        return text.toString();
    }

    /**
     * Outside the web app (not started in this JVM) logs and disk caches go under target/; JavaConfig.javaInit()
     * would put them in the working folder but would keep WebConfig.webInit from running later in the same JVM.
     */
    public static void outsideWebApp()
    {
        if (JavaConfig.getTempPath() == null)
        {
            Logger.setSystemPath("target");
            JavaConfig.setTempPath("target/cache-temp");
        }
    }

    public static CacheConfig config(String name, boolean[] store)
    {
        outsideWebApp();
        String where = store[0] ? "-memory" : store[1] ? "-redis" : "-disk";
        return CacheConfig.buildListConfig("cachetest-" + name + where, store[0], store[1], store[2], "id");
    }
}
