package com.yy.web.webapi.dbconfig;

import com.yy.database.DBSource;
import com.yy.database.Database;
import com.yy.log.Logger;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;

import java.sql.ResultSet;

/**
 * 保存在数据库 db_config 表（config_key, config_value）中的站点配置，每次读取都查询数据库
 */
public class DBConfig {
    private static final String TABLE_NAME = "db_config";

    /**
     * 获取配置值
     *
     * @param key
     * @return 没有该配置时返回 ""
     */
    public static String getValue(String key) {
        String value = null;
        ResultSet rs = null;
        try {
            Database database = new Database(WebConfig.getDefaultFactory(), DBSource.DEFAULT_DB_SOURCE);
            rs = database.select("SELECT config_value FROM " + TABLE_NAME + " WHERE config_key = '"
                    + Database.transferred(key) + "'");
            if (rs.next()) {
                value = rs.getString(1);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            Database.close(rs);
        }
        return StringUtil.unNull(value);
    }

    /**
     * 获取整数配置值，没有或不是整数时返回 0
     *
     * @param key
     * @return int
     */
    public static int getValueAsInt(String key) {
        return NumberUtil.parseInt(getValue(key).trim());
    }

    /**
     * 获取布尔配置值，没有时返回 false
     *
     * @param key
     * @return boolean
     */
    public static boolean getValueAsBoolean(String key) {
        return Boolean.parseBoolean(getValue(key).trim());
    }
}
