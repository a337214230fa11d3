package com.yy.cache.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.cache.CacheConfig;
import com.yy.cache.CacheDataType;
import com.yy.cache.CacheHandler;
import com.yy.cache.ConfigErrorException;
import com.yy.log.Logger;
import com.yy.service.redis.RedisUtil;
import com.yy.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class MapCacheHandler<T> extends CacheHandler<T> {
    private volatile Map<String, T> memoryCache;

    public MapCacheHandler(CacheConfig config) throws ConfigErrorException {
        super(config);
        config.setDataType(CacheDataType.MAP);
    }

    public Map<String, T> get() {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        Map<String, T> result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory()) {
            result = memoryCache;
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    Map<String, String> map = jedis.hgetAll(dataKey);
                    if (map != null && !map.isEmpty()) {
                        result = new HashMap<>();
                        for (String key : map.keySet()) {
                            result.put(key, parseString(map.get(key)));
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
            JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
            if (map != null) {
                result = new HashMap<>();
                for (String key : map.keySet()) {
                    result.put(key, parseString(toString(map.get(key))));
                }
            }
        }

        still();

        return result;
    }

    public synchronized T get(String key) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        T result = null;

        // 优先级：内存 -> Redis -> 硬盘
        if (config.isSaveMemory() && memoryCache != null) {
            result = memoryCache.get(key);
        }
        if (result == null && config.isSaveRedis()) {
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    result = parseString(jedis.hget(dataKey, key));
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (result == null && config.isSaveDisk()) {
            JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
            if (map != null) {
                result = parseString(toString(map.get(key)));
            }
        }

        still();

        return result;
    }

    public synchronized void set(Map<String, T> map) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        if (config.isSaveMemory()) {
            // 保存内存
            memoryCache = map;
        }
        if (config.isSaveRedis()) {
            // 保存Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    Map<String, String> dataMap = new HashMap<>();
                    for (Map.Entry<String, T> item : map.entrySet()) {
                        T value = item.getValue();
                        if (value != null) {
                            String dataStr = JSON.toJSONString(value);
                            if (dataStr != null)
                                dataMap.put(item.getKey(), dataStr);
                        }
                    }
                    jedis.del(dataKey);
                    if (!dataMap.isEmpty()) {
                        jedis.hset(dataKey, dataMap);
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
            FileUtil.save(getDiskDataFile(), toString(map));
        }

        still();
    }

    public synchronized void set(String key, T data) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        if (config.isSaveMemory()) {
            // 保存内存
            if (memoryCache == null) {
                Map<String, T> map = get();
                memoryCache = map != null ? map : new HashMap<>();
            }
            memoryCache.put(key, data);
        }
        if (config.isSaveRedis()) {
            // 保存Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    jedis.hset(dataKey, key, toString(data));
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            // 保存文件
            Map<String, T> map = get();
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(key, data);
            FileUtil.save(getDiskDataFile(), toString(map));
        }

        still();
    }

    public synchronized void remove(String key) {
        CacheConfig config = getConfig();
        String dataKey = getDataKey();

        if (config.isSaveMemory()) {
            // 删除内存
            if (memoryCache == null) {
                Map<String, T> map = get();
                memoryCache = map != null ? map : new HashMap<>();
            }
            memoryCache.remove(key);
        }
        if (config.isSaveRedis()) {
            // 删除Redis
            Jedis jedis = RedisUtil.getResource();
            try {
                if (jedis != null) {
                    jedis.hdel(dataKey, key);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            } finally {
                RedisUtil.returnResource(jedis);
            }
        }
        if (config.isSaveDisk()) {
            // 删除文件中的项
            Map<String, T> map = get();
            if (map != null) {
                map.remove(key);
                FileUtil.save(getDiskDataFile(), toString(map));
            }
        }

        still();
    }

    public long size() {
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
                    Long size = jedis.hlen(dataKey);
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
            JSONObject map = JSON.parseObject(FileUtil.read(getDiskDataFile()));
            if (map != null) {
                return map.size();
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
