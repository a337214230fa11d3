-- yy-core's own tables, on the source "yiyuen" of database.xml
CREATE DATABASE IF NOT EXISTS yy_core DEFAULT CHARACTER SET utf8mb4;
USE yy_core;

-- settings read by DBConfig
CREATE TABLE IF NOT EXISTS db_config (
    config_key VARCHAR(128) NOT NULL,
    config_value TEXT NOT NULL,
    PRIMARY KEY (config_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- devices of the base/userDevice API
CREATE TABLE IF NOT EXISTS user_device (
    device_id VARCHAR(64) NOT NULL,
    type INT NOT NULL DEFAULT 0,
    uuid VARCHAR(128) NOT NULL,
    device_name VARCHAR(128) NOT NULL DEFAULT '',
    device_secret VARCHAR(64) NOT NULL,
    user_id INT NOT NULL DEFAULT 0,
    create_datetime DATETIME NOT NULL,
    last_datetime DATETIME NULL,
    status INT NOT NULL DEFAULT 1,
    PRIMARY KEY (device_id),
    KEY type_uuid (type, uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
