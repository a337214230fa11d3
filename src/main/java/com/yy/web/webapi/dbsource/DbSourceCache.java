package com.yy.web.webapi.dbsource;

import com.yy.cache.CacheConfig;
import com.yy.cache.handler.abs.MapCacheAbstract;
import com.yy.web.webapi.dbsource.struct.DBSourceCacheDataStruct;

public class DbSourceCache extends MapCacheAbstract<DBSourceCacheDataStruct> {
    public static DbSourceCache instance;

    public static synchronized DbSourceCache getInstance() {
        if (instance == null) {
            CacheConfig config = CacheConfig.buildMapConfig("dbSource-dim");

            instance = new DbSourceCache(config);
        }

        return instance;
    }

    DbSourceCache(CacheConfig config) {
        super(config);
    }

    @Override
    public void reloadCache() {
    }
}
