/*
 * Exercises the Single, Map, List and MapList cache handlers through the same set, add, remove,
 * size and clear calls, once per store in CacheItem.STORES. Each test clears first, because Redis
 * and disk keep data from earlier runs, and clears again at the end. For Redis and disk, the
 * second handler is built with its constructor rather than CacheFactory, which refuses a name it
 * already holds. Further tests cover writes through such fresh handlers, refused names and
 * configs, and the emptying of idle caches by the expiry check.
 */
package com.yy.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import com.yy.cache.handler.ListCacheHandler;
import com.yy.cache.handler.MapCacheHandler;
import com.yy.cache.handler.MapListCacheHandler;
import com.yy.cache.handler.SingleCacheHandler;

/**
 * The four kinds of handler in memory, Redis and on disk. A restart of the process is a new handler over the
 * same name: it holds nothing in memory and reads what Redis or the disk kept.
 */
public class CacheHandlerTest
{
    @Test
    public void singleHandlerInEachStore() throws Exception
    {
        for (boolean[] store : CacheItem.STORES)
        {
            // Handler names end in -memory, -redis or -disk, so the factory sees a new name on
            // each pass.
            SingleCacheHandler<CacheItem> cache = CacheFactory.newSingleHandler(CacheItem.config("single", store), CacheItem.class);
            cache.clear();
            assertNull(cache.get());
            cache.set(CacheItem.of(1, "a"));
            assertEquals("a", cache.get().name);
            if (!store[0])
            {
                // store[0] is false for Redis and disk, and only those keep data that a fresh
                // handler can read.
                assertEquals("a", new SingleCacheHandler<CacheItem>(CacheItem.config("single", store)) {}.get().name);
            }
            cache.clear();
            assertNull(cache.get());
        }
    }

    @Test
    public void mapHandlerInEachStore() throws Exception
    {
        for (boolean[] store : CacheItem.STORES)
        {
            MapCacheHandler<CacheItem> cache = CacheFactory.newMapHandler(CacheItem.config("map", store), CacheItem.class);
            cache.clear();
            Map<String, CacheItem> map = new HashMap<String, CacheItem>();
            map.put("a", CacheItem.of(1, "a"));
            map.put("b", CacheItem.of(2, "b"));
            // set(map) fills the cache, set("c", …) adds one key and remove("a") drops one. That
            // leaves b and c, so the size is 2.
            cache.set(map);
            cache.set("c", CacheItem.of(3, "c"));
            cache.remove("a");
            assertEquals(2, cache.size());
            assertEquals("c", cache.get("c").name);
            assertNull(cache.get("a"));
            if (!store[0])
            {
                MapCacheHandler<CacheItem> again = new MapCacheHandler<CacheItem>(CacheItem.config("map", store)) {};
                assertEquals(2, again.size());
                assertEquals("b", again.get().get("b").name);
            }
            cache.clear();
            // After clear, get() gives null rather than an empty map, and the size is 0.
            assertNull(cache.get());
            assertEquals(0, cache.size());
        }
    }

    @Test
    public void listHandlerKeepsOrderInEachStore() throws Exception
    {
        for (boolean[] store : CacheItem.STORES)
        {
            ListCacheHandler<CacheItem> cache = CacheFactory.newListHandler(CacheItem.config("list", store), CacheItem.class);
            cache.clear();
            // add appends; set replaces the item with the same id in place, or appends a new id.
            // So 1a,2b gets 3c appended, then 2B replaces 2b in its slot, giving 1a,2B,3c.
            cache.add(CacheItem.of(1, "a"));
            cache.add(CacheItem.of(2, "b"));
            cache.set(CacheItem.of(3, "c"));
            cache.set(CacheItem.of(2, "B"));
            assertEquals("1a,2B,3c", CacheItem.text(cache.get()));
            // getIndex counts positions from 0, so index 2 is c, while get(2) below looks up id 2.
            assertEquals("c", cache.getIndex(2).name);
            assertEquals("a", cache.getFirst().name);
            // Removal matches on id alone; the null name is ignored.
            cache.remove(CacheItem.of(1, null));
            assertEquals(2, cache.size());
            assertEquals("B", cache.get(2).name);
            if (!store[0])
            {
                ListCacheHandler<CacheItem> again = new ListCacheHandler<CacheItem>(CacheItem.config("list", store)) {};
                assertEquals("2B,3c", CacheItem.text(again.get()));
            }
            // set with a whole list replaces the contents and keeps the given order, unsorted.
            cache.set(CacheItem.list(CacheItem.of(5, "e"), CacheItem.of(4, "d")));
            assertEquals("5e,4d", CacheItem.text(cache.get()));
            cache.clear();
            assertNull(cache.get());
        }
    }

    @Test
    public void mapListHandlerInEachStore() throws Exception
    {
        for (boolean[] store : CacheItem.STORES)
        {
            MapListCacheHandler<CacheItem> cache = CacheFactory.newMapListHandler(CacheItem.config("maplist", store), CacheItem.class);
            cache.clear();
            // add puts items under key k. set("k", item) replaces the one with id 1, and set("j",
            // list) stores a whole list under j.
            cache.add("k", CacheItem.of(1, "a"));
            cache.add("k", CacheItem.of(2, "b"));
            cache.set("k", CacheItem.of(1, "A"));
            cache.set("j", CacheItem.list(CacheItem.of(3, "c")));
            assertEquals("1A,2b", CacheItem.text(cache.get("k")));
            assertEquals("b", cache.get("k", 2).name);
            // size() counts keys (k and j), while size("k") below counts the items under one key.
            assertEquals(2, cache.size());
            // remove(key, item) drops an item by id within k; remove(key) drops all of j.
            cache.remove("k", CacheItem.of(2, null));
            cache.remove("j");
            assertEquals(1, cache.size());
            assertEquals(1, cache.size("k"));
            if (!store[0])
            {
                MapListCacheHandler<CacheItem> again = new MapListCacheHandler<CacheItem>(CacheItem.config("maplist", store)) {};
                assertEquals("1A", CacheItem.text(again.get().get("k")));
                // A removed key is gone from the store too, not only from memory.
                assertNull(again.get("j"));
            }
            cache.clear();
            assertNull(cache.get());
        }
    }

    /** memory with Redis, memory with disk */
    private static final boolean[][] MEMORY_AND_STORE = {{true, true, false}, {true, false, true}};

    /**
     * Each handler built over the config holds nothing in memory but reads the store, so every
     * write through a fresh handler must add to the stored data. Setting a and b, then c, gives a,
     * b, c, and removing a leaves b, c for the next handler too.
     */
    @Test
    public void writeAfterRestartKeepsStoredData() throws Exception
    {
        for (int i = 0; i < MEMORY_AND_STORE.length; i++)
        {
            CacheConfig config = CacheItem.config("restart-map" + i, MEMORY_AND_STORE[i]);
            MapCacheHandler<CacheItem> map = new MapCacheHandler<CacheItem>(config) {};
            map.clear();
            map.set("a", CacheItem.of(1, "a"));
            map.set("b", CacheItem.of(2, "b"));
            map = new MapCacheHandler<CacheItem>(config) {};
            map.set("c", CacheItem.of(3, "c"));
            // TreeSet sorts the keys, since map order is not fixed.
            assertEquals("[a, b, c]", new TreeSet<String>(map.get().keySet()).toString());
            map = new MapCacheHandler<CacheItem>(config) {};
            map.remove("a");
            assertEquals("[b, c]", new TreeSet<String>(map.get().keySet()).toString());
            assertEquals("[b, c]", new TreeSet<String>(new MapCacheHandler<CacheItem>(config) {}.get().keySet()).toString());
            // An empty map is stored as empty, so a fresh handler reads size 0.
            map.set(new HashMap<String, CacheItem>());
            assertEquals(0, new MapCacheHandler<CacheItem>(config) {}.size());
            map.clear();

            config = CacheItem.config("restart-list" + i, MEMORY_AND_STORE[i]);
            ListCacheHandler<CacheItem> list = new ListCacheHandler<CacheItem>(config) {};
            list.clear();
            list.set(CacheItem.list(CacheItem.of(1, "a"), CacheItem.of(2, "b")));
            list = new ListCacheHandler<CacheItem>(config) {};
            // set with the new id 3 appends to the stored 1a,2b rather than replacing the list.
            list.set(CacheItem.of(3, "c"));
            assertEquals("1a,2b,3c", CacheItem.text(list.get()));
            list = new ListCacheHandler<CacheItem>(config) {};
            list.add(CacheItem.of(4, "d"));
            assertEquals("1a,2b,3c,4d", CacheItem.text(list.get()));
            list = new ListCacheHandler<CacheItem>(config) {};
            // Removes the item whose id, the configured key field, is 1.
            list.removeByItemValue(1);
            assertEquals("2b,3c,4d", CacheItem.text(list.get()));
            assertEquals("2b,3c,4d", CacheItem.text(new ListCacheHandler<CacheItem>(config) {}.get()));
            list.clear();

            config = CacheItem.config("restart-maplist" + i, MEMORY_AND_STORE[i]);
            MapListCacheHandler<CacheItem> mapList = new MapListCacheHandler<CacheItem>(config) {};
            mapList.clear();
            mapList.set("j", CacheItem.list(CacheItem.of(1, "a")));
            mapList.set("k", CacheItem.list(CacheItem.of(2, "b")));
            mapList = new MapListCacheHandler<CacheItem>(config) {};
            mapList.set("m", CacheItem.list(CacheItem.of(3, "c")));
            assertEquals("[j, k, m]", new TreeSet<String>(mapList.get().keySet()).toString());
            mapList = new MapListCacheHandler<CacheItem>(config) {};
            mapList.remove("j");
            assertEquals("[k, m]", new TreeSet<String>(mapList.get().keySet()).toString());
            assertEquals("[k, m]", new TreeSet<String>(new MapListCacheHandler<CacheItem>(config) {}.get().keySet()).toString());
            mapList.set(new HashMap<String, List<CacheItem>>());
            assertEquals(0, new MapListCacheHandler<CacheItem>(config) {}.size());
            mapList.clear();
        }
    }

    @Test
    public void duplicateNameAndBadConfigRefused() throws Exception
    {
        // Its name is cachetest-duplicate-memory, so asking for that name again is refused.
        CacheFactory.newMapHandler(CacheItem.config("duplicate", CacheItem.STORES[0]), CacheItem.class);
        try
        {
            CacheFactory.newMapHandler("cachetest-duplicate-memory", CacheItem.class);
            fail("duplicate name taken");
        }
        catch (DuplicatedHandlerNameException e)
        {
            // refused
        }
        // Three bad configs: null, no store chosen, and an empty name. new boolean[3] is all
        // false, and CacheItem.config names it cachetest-nowhere-disk. Each must raise
        // ConfigErrorException.
        CacheConfig[] bad = {null, CacheItem.config("nowhere", new boolean[3]), CacheConfig.buildMapConfig("")};
        for (CacheConfig config : bad)
        {
            try
            {
                CacheFactory.newMapHandler(config, CacheItem.class);
                fail("bad config taken");
            }
            catch (ConfigErrorException e)
            {
                // refused
            }
        }
    }

    @Test
    public void idleCacheClearedAfterExpiry() throws Exception
    {
        // One handler per store, each holding one item.
        MapCacheHandler<?>[] caches = new MapCacheHandler<?>[3];
        for (int i = 0; i < 3; i++)
        {
            MapCacheHandler<CacheItem> cache = CacheFactory.newMapHandler(CacheItem.config("expiry", CacheItem.STORES[i]), CacheItem.class);
            cache.set("a", CacheItem.of(1, "a"));
            // the 30 s minimum is applied when the handler is built: lowered afterwards to keep the test short
            cache.getConfig().setExpires(1);
            cache.getConfig().setCheckTimes(1);
            // Started after the lowered settings have been applied.
            cache.start();
            caches[i] = cache;
        }
        long end = System.currentTimeMillis() + 15000;
        // Sum of the three sizes, 3 at the start. It is polled every 200 ms, for up to 15 s, until
        // expiry has emptied all three.
        long left = 3;
        while (left > 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
            left = caches[0].size() + caches[1].size() + caches[2].size();
        }
        assertEquals(0, left);
        for (MapCacheHandler<?> cache : caches)
        {
            // cancel stops the check task, and the cleared cache then gives null.
            cache.cancel();
            assertNull(cache.get());
        }
    }
}
