package com.yy.cache.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yy.cache.CacheConfig;
import com.yy.cache.CacheDataType;
import com.yy.cache.CacheHandler;
import com.yy.cache.ConfigErrorException;
import com.yy.log.Logger;
import com.yy.service.redis.RedisUtil;
import com.yy.util.FileUtil;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.util.list.ListFilter;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

public class ListCacheHandler<T> extends CacheHandler<T> {
    private volatile List<T> memoryCache;

    public ListCacheHandler(CacheConfig config) throws ConfigErrorException {
        super(config);
        config.setDataType(CacheDataType.LIST);
        if (StringUtil.isEmpty(config.getListItemKey())) {
            config.setListItemKey("id");
        }
    }

    public List<T> get() {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        List<T> result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory()) {
            result = memoryCache;
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    List<String> list = jedis.lrange(dataKey, 0, jedis.llen(dataKey));
                    if (list != null && list.size() > 0) {
                        result = new ArrayList<>();
                        for (String item : list) {
                            result.add(parseString(item));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (result == null && config.isSaveDisk()) {
            result = parseStringAsList(FileUtil.read(getDiskDataFile()));
        }

        still();

        return result;
    }

    public synchronized T get(Object itemValue) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();
        String listItemKey = config.getListItemKey();

        T result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory() && memoryCache != null) {
            for (T item : memoryCache) {
                MapValue map = MapValue.as(item);
                if (map != null && isItem(itemValue, map, listItemKey)) {
                    result = item;
                    break;
                }
            }
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    Long size = jedis.llen(dataKey);
                    if (size != null && size > 0) {
                        for (long i=0;i < size;i++) {
                            String item = jedis.lindex(dataKey, i);
                            if (!StringUtil.isEmpty(item)) {
                                MapValue json = MapValue.as(item);
                                if (json != null && isItem(itemValue, json, listItemKey)) {
                                    result = parseString(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (result == null && config.isSaveDisk()) {
            JSONArray list = JSON.parseArray(FileUtil.read(getDiskDataFile()));
            if (list != null) {
                JSONObject found = null;
                int l = list.size();
                for (int i=0;i < l;i++) {
                    JSONObject json = list.getJSONObject(i);
                    if (json != null && isItem(itemValue, MapValue.as(json), listItemKey)) {
                        found = json;
                        break;
                    }
                }
                if (found != null)
                    result = parseString(found.toJSONString());
            }
        }

        still();

        return result;
    }

    public T getFirst() {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        T result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory() && memoryCache != null && memoryCache.size() > 0) {
            result = memoryCache.get(0);
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    Long size = jedis.llen(dataKey);
                    if (size != null && size > 0) {
                        for (long i=0;i < size;i++) {
                            String item = jedis.lindex(dataKey, i);
                            if (!StringUtil.isEmpty(item)) {
                                MapValue json = MapValue.as(item);
                                if (json != null) {
                                    result = parseString(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (result == null && config.isSaveDisk()) {
            JSONArray list = JSON.parseArray(FileUtil.read(getDiskDataFile()));
            if (list != null) {
                T item = null;
                int l = list.size();
                for (int i=0;i < l;i++) {
                    item = list.getObject(i, getTClass());
                    if (item != null) {
                        result = item;
                        break;
                    }
                }
            }
        }

        still();

        return result;
    }

    public T getIndex(int index) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        T result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory() && memoryCache != null && memoryCache.size() > index) {
            result = memoryCache.get(index);
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    String item = jedis.lindex(dataKey, index);
                    result = parseString(item);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (result == null && config.isSaveDisk()) {
            JSONArray list = JSON.parseArray(FileUtil.read(getDiskDataFile()));
            if (list != null && list.size() > index) {
                result = list.getObject(index, getTClass());
            }
        }

        still();

        return result;
    }

    public synchronized List<T> filter(ListFilter<T> filter) {
        List<T> list = get();
        if (list != null) {
            List<T> newList = new ArrayList<>();
            int l = list.size();
            for (int i=0;i < l;i++) {
                T item = list.get(i);
                if (filter.filter(item, i, list))
                    newList.add(item);
            }
            return newList;
        }
        return null;
    }

    public synchronized void set(List<T> list) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        if (config.isSaveMemory()) {
            // 保存内存
            memoryCache = list;
        }
        if (config.isSaveRedis()) {
            // 保存Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    jedis.del(dataKey);
                    for (int i=list.size() - 1;i >= 0;i--) {
                        jedis.lpush(dataKey, toString(list.get(i)));
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }

        }
        if (config.isSaveDisk()) {
            // 保存文件
            FileUtil.save(getDiskDataFile(), toString(list));
        }

        still();
    }

    public synchronized void set(T data) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();
        String listItemKey = config.getListItemKey();

        MapValue mapValue = MapValue.as(data);
        if (mapValue == null) return;
        Object itemValue = mapValue.get(listItemKey);

        if (config.isSaveMemory()) {
            // 保存内存
            if (memoryCache == null) {
                List<T> list = get();
                memoryCache = list != null ? list : new ArrayList<>();
            }
            int index = -1;
            int l = memoryCache.size();
            for (int i=0;i < l;i++) {
                T item = memoryCache.get(i);
                MapValue map = MapValue.as(item);
                if (map != null && isItem(itemValue, map, listItemKey)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                memoryCache.set(index, data);
            } else {
                memoryCache.add(data);
            }
        }
        if (config.isSaveRedis()) {
            // 保存Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    List<String> list = jedis.lrange(dataKey, 0, jedis.llen(dataKey));
                    if (list != null) {
                        int index = -1;
                        int l = list.size();
                        for (int i=0;i < l;i++) {
                            JSONObject json = JSON.parseObject(list.get(i));
                            if (json != null && isItem(itemValue, MapValue.as(json), listItemKey)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            jedis.lset(dataKey, index, toString(data));
                        } else {
                            jedis.rpush(dataKey, toString(data));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            // 保存文件
            List<T> list = get();
            if (list == null) list = new ArrayList<>();
            int index = -1;
            int l = list.size();
            for (int i=0;i < l;i++) {
                T item = list.get(i);
                MapValue map = MapValue.as(item);
                if (map != null && isItem(itemValue, map, listItemKey)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                list.set(index, data);
            } else {
                list.add(data);
            }
            FileUtil.save(getDiskDataFile(), toString(list));
        }

        still();
    }

    public synchronized void add(T data) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        if (config.isSaveMemory()) {
            // 保存内存
            if (memoryCache == null) {
                List<T> list = get();
                memoryCache = list != null ? list : new ArrayList<>();
            }
            memoryCache.add(data);
        }
        if (config.isSaveRedis()) {
            // 保存Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    jedis.rpush(dataKey, toString(data));
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            // 保存文件（直接读取文件内容，避免重复添加到已更新的内存/Redis列表）
            List<T> list = parseStringAsList(FileUtil.read(getDiskDataFile()));
            if (list == null) list = new ArrayList<>();
            list.add(data);
            FileUtil.save(getDiskDataFile(), toString(list));
        }

        still();
    }

    public synchronized void remove(T data) {
        CacheConfig config = getConfig();
        String listItemKey = config.getListItemKey();

        MapValue mapValue = MapValue.as(data);
        if (mapValue == null) return;
        removeByItemValue(mapValue.get(listItemKey));
    }

    public synchronized void removeByItemValue(Object itemValue) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();
        String listItemKey = config.getListItemKey();

        if (config.isSaveMemory()) {
            // 删除内存
            if (memoryCache == null) {
                List<T> list = get();
                memoryCache = list != null ? list : new ArrayList<>();
            }
            int l = memoryCache.size();
            for (int i=0;i < l;i++) {
                T item = memoryCache.get(i);
                MapValue map = MapValue.as(item);
                if (map != null && isItem(itemValue, map, listItemKey)) {
                memoryCache.remove(i);
                    break;
                }
            }
        }
        if (config.isSaveRedis()) {
            // 删除Redis
            Jedis jedis = RedisUtil.getResource();
            final String DELETE_VALUE = "__DELETE___";
            try {
                if (jedis != null) {
                    List<String> list = jedis.lrange(dataKey, 0, jedis.llen(dataKey));
                    if (list != null) {
                        int index = -1;
                        int l = list.size();
                        for (int i=0;i < l;i++) {
                            JSONObject json = JSON.parseObject(list.get(i));
                            if (json != null && isItem(itemValue, MapValue.as(json), listItemKey)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            jedis.lset(dataKey, index, DELETE_VALUE);
                            jedis.lrem(dataKey, 0, DELETE_VALUE);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            // 删除文件中的项（直接读取文件内容，内存/Redis中已删除）
            List<T> list = parseStringAsList(FileUtil.read(getDiskDataFile()));
            if (list == null) list = new ArrayList<>();
            int index = -1;
            int l = list.size();
            for (int i=0;i < l;i++) {
                T item = list.get(i);
                MapValue map = MapValue.as(item);
                if (map != null && isItem(itemValue, map, listItemKey)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                list.remove(index);
                FileUtil.save(getDiskDataFile(), toString(list));
            }
        }

        still();
    }

    public synchronized long size() {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory() && memoryCache != null) {
            return memoryCache.size();
        }
        if (config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    Long size = jedis.llen(dataKey);
                    if (size != null) {
                        return size;
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            List<T> result = parseStringAsList(FileUtil.read(getDiskDataFile()));
            if (result != null) {
                return result.size();
            }
        }

        still();

        return 0;
    }

    @Override
    public void clear() {
        super.clear();
        memoryCache = null;
    }

}
