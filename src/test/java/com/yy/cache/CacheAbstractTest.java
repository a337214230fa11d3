/*
 * Checks the abstract cache bases that load themselves. Small subclasses count their reloadCache
 * calls, so the tests can see a load on first read and again after the expiry check empties them,
 * and no load otherwise. Further tests read items back from Redis alone and disk alone as real
 * CacheItem objects, drop items whose time checkTimeout reports as too old, and make UserDeviceApi
 * take its db source and SQL namespace from DbSourceCache.
 */
package com.yy.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.yy.TestServer;
import com.yy.cache.handler.abs.ListCacheAbstract;
import com.yy.cache.handler.abs.MapCacheAbstract;
import com.yy.cache.handler.abs.MapListCacheAbstract;
import com.yy.cache.handler.abs.itemtimeout.ListCacheItemTimeoutAbstract;
import com.yy.cache.handler.abs.itemtimeout.MapCacheItemTimeoutAbstract;
import com.yy.cache.handler.abs.itemtimeout.MapListCacheItemTimeoutAbstract;
import com.yy.web.webapi.dbsource.DbSourceCache;
import com.yy.web.webapi.dbsource.struct.DBSourceCacheDataStruct;
import com.yy.web.webapi.userdevice.UserDeviceApi;

public class CacheAbstractTest
{
    /**
     * An hour ago, well past the 60 s expiry of the item-timeout caches, so items stamped with it
     * are the ones dropped.
     */
    private static final Date OLD = new Date(System.currentTimeMillis() - 3600 * 1000);

    /**
     * List cache keyed by the id field, as CacheItem.config builds it, so get(id) finds an item by
     * id rather than by position.
     */
    static class Items extends ListCacheAbstract<CacheItem>
    {
        int reloads;

        Items(CacheConfig config)
        {
            super(config);
        }

        @Override
        public void reloadCache()
        {
            // Counted so the tests can tell a load on first read or after expiry from a read
            // served by the cache.
            reloads++;
            set(CacheItem.list(CacheItem.of(1, "a"), CacheItem.of(2, "b", OLD)));
        }

        @Override
        public String getName(Object id)
        {
            return get(id).name;
        }
    }

    static class ItemMap extends MapCacheAbstract<CacheItem>
    {
        int reloads;

        ItemMap(CacheConfig config)
        {
            super(config);
        }

        @Override
        public void reloadCache()
        {
            reloads++;
            set("a", CacheItem.of(1, "a"));
            set("b", CacheItem.of(2, "b", OLD));
        }
    }

    static class ItemMapList extends MapListCacheAbstract<CacheItem>
    {
        int reloads;

        ItemMapList(CacheConfig config)
        {
            super(config);
        }

        @Override
        public void reloadCache(String key)
        {
            // Loads per key, and the first item is named after the key. get("k", 1).name is
            // therefore "k", which shows which key was loaded.
            reloads++;
            set(key, CacheItem.list(CacheItem.of(1, key), CacheItem.of(2, "b", OLD)));
        }

        @Override
        public String getName(String key, Object id)
        {
            return get(key, id).name;
        }
    }

    @Test
    public void abstractCachesLoadOnFirstUseAndAfterExpiry() throws Exception
    {
        Items list = new Items(CacheItem.config("abs-list", CacheItem.STORES[0]));
        ItemMap map = new ItemMap(CacheItem.config("abs-map", CacheItem.STORES[0]));
        ItemMapList mapList = new ItemMapList(CacheItem.config("abs-maplist", CacheItem.STORES[0]));
        // Each first read loads once. The second mapList read hits the key already loaded, so the
        // counts stay at "1 1 1".
        assertEquals("1a,2b", CacheItem.text(list.get()));
        assertEquals("a", map.get("a").name);
        assertEquals("k", mapList.get("k", 1).name);
        assertEquals("1k,2b", CacheItem.text(mapList.getList("k")));
        assertEquals("1 1 1", list.reloads + " " + map.reloads + " " + mapList.reloads);

        for (CacheConfig config : new CacheConfig[] {list.getConfig(), map.getConfig(), mapList.getConfig()})
        {
            // the 30 s minimum is applied when the handler is built: lowered afterwards to keep the test short
            config.setExpires(1);
            config.setCheckTimes(1);
        }
        // Started after the lowered settings, so each cache is emptied once it has sat idle past 1
        // s.
        list.getCache().start();
        map.getCache().start();
        mapList.getCache().start();
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms until all three caches hold nothing or 15 s have passed.
        while (list.getCache().size() + map.getCache().size() + mapList.getCache().size() > 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        // Reading an emptied cache loads it again, which raises every count to 2.
        assertEquals("1a,2b", CacheItem.text(list.get()));
        assertEquals("a", map.get("a").name);
        assertEquals("k", mapList.getList("k").get(0).name);
        assertEquals("2 2 2", list.reloads + " " + map.reloads + " " + mapList.reloads);
        // Stops the expiry checks so they do not keep running into later tests.
        list.getCache().cancel();
        map.getCache().cancel();
        mapList.getCache().cancel();
    }

    @Test
    public void itemTypeBackFromRedisAndDisk() throws Exception
    {
        // Redis alone and disk alone, so values come back from the store rather than from memory.
        for (boolean[] store : new boolean[][] {CacheItem.STORES[1], CacheItem.STORES[2]})
        {
            Items list = new Items(CacheItem.config("abs-type-list", store));
            ItemMap map = new ItemMap(CacheItem.config("abs-type-map", store));
            ItemMapList mapList = new ItemMapList(CacheItem.config("abs-type-maplist", store));
            // get() gives the list by position, while get(2) looks up id 2. Both must come back as
            // CacheItem, and the OLD date must survive the trip.
            assertEquals(CacheItem.class, list.get().get(1).getClass());
            assertEquals(CacheItem.class, list.get(2).getClass());
            assertEquals(CacheItem.class, map.get().get("a").getClass());
            assertEquals(CacheItem.class, mapList.getList("k").get(0).getClass());
            assertEquals(OLD, mapList.get("k", 2).time);
            // Redis and disk keep data after the handler is gone, so each store is cleared for the
            // next run.
            list.clear();
            map.clear();
            mapList.clear();
        }
    }

    @Test
    public void itemTimeoutDropsOldItems() throws Exception
    {
        CacheConfig[] configs = new CacheConfig[3];
        for (int i = 0; i < 3; i++)
        {
            configs[i] = CacheItem.config("timeout-" + i, CacheItem.STORES[0]);
            // Items stamped now are within 60 s; OLD is not.
            configs[i].setExpires(60);
        }
        // checkTimeout returns each item's own time. The list loads 1a (now), 2b (OLD) and 3c (no
        // time), and only 1a is kept, so an item without a time is dropped too.
        ListCacheItemTimeoutAbstract<CacheItem> list = new ListCacheItemTimeoutAbstract<CacheItem>(configs[0])
        {
            @Override
            public void reloadCache()
            {
                set(CacheItem.list(CacheItem.of(1, "a"), CacheItem.of(2, "b", OLD), CacheItem.of(3, "c", null)));
            }

            @Override
            public String getName(Object id)
            {
                return null;
            }

            @Override
            public Date checkTimeout(CacheItem item, int key, List<CacheItem> items)
            {
                return item.time;
            }
        };
        MapCacheItemTimeoutAbstract<CacheItem> map = new MapCacheItemTimeoutAbstract<CacheItem>(configs[1])
        {
            @Override
            public void reloadCache()
            {
                set("a", CacheItem.of(1, "a"));
                set("b", CacheItem.of(2, "b", OLD));
            }

            @Override
            public Date checkTimeout(CacheItem item, String key, Map<String, CacheItem> items)
            {
                return item.time;
            }
        };
        MapListCacheItemTimeoutAbstract<CacheItem> mapList = new MapListCacheItemTimeoutAbstract<CacheItem>(configs[2])
        {
            @Override
            public void reloadCache(String key)
            {
                set(key, CacheItem.list(CacheItem.of(1, "a"), CacheItem.of(2, "b", OLD)));
            }

            @Override
            public String getName(String key, Object id)
            {
                return null;
            }

            @Override
            public Date checkTimeout(CacheItem item, int key, List<CacheItem> items, String field, Map<String, List<CacheItem>> all)
            {
                return item.time;
            }
        };
        // Dropped items are gone from lookups, from the whole list and from the size alike: get(2)
        // is null and the size is 1.
        assertNull(list.get(2));
        assertEquals("1a", CacheItem.text(list.get()));
        assertEquals(1, list.size());
        assertNull(map.get("b"));
        assertEquals("[a]", map.get().keySet().toString());
        // The map-of-lists cache drops old items inside each key's list, so only 1a stays under k.
        assertNull(mapList.get("k", 2));
        assertEquals("1a", CacheItem.text(mapList.getList("k")));
        assertEquals("1a", CacheItem.text(mapList.get().get("k")));
        assertEquals(1, mapList.getSize("k"));
    }

    @Test
    public void dbSourceCacheChoosesSourceOfUserDeviceApi()
    {
        // Starts the web app first, so its configuration is loaded before UserDeviceApi is built.
        TestServer.port();
        DBSourceCacheDataStruct source = new DBSourceCacheDataStruct();
        source.setDbSource("cachetest");
        source.setSqlNamespace("cachetest.userDevice.");
        // A DbSourceCache entry under the api's key overrides where the api reads. The finally
        // removes it even when an assert fails, and once it is gone a new api falls back to
        // yiyuen.
        DbSourceCache.getInstance().set(UserDeviceApi.DB_SOURCE_DIM_KEY, source);
        try
        {
            UserDeviceApi api = new UserDeviceApi(null, null);
            assertEquals("cachetest", api.getDbSource());
            assertEquals("cachetest.userDevice.", api.getSqlNamespace());
        }
        finally
        {
            DbSourceCache.getInstance().remove(UserDeviceApi.DB_SOURCE_DIM_KEY);
        }
        assertEquals("yiyuen", new UserDeviceApi(null, null).getDbSource());
    }
}
