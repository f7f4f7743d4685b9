-- Metadata of the extraction module; every statement may run again at each start.

CREATE TABLE IF NOT EXISTS odin_datasource_support (
    id                 BIGINT       NOT NULL PRIMARY KEY,
    name               VARCHAR(64)  NOT NULL UNIQUE,
    type               INT          NOT NULL DEFAULT 0,
    connector          VARCHAR(32)  NOT NULL,
    driver_class       VARCHAR(255),
    icon               VARCHAR(255),
    template           TEXT,
    extras             TEXT,
    cat                VARCHAR(64),
    support_version    VARCHAR(64),
    select_wrap        VARCHAR(1000),
    limit_wrap         VARCHAR(1000),
    ref_char           VARCHAR(8),
    str_char           VARCHAR(8),
    delim_char         VARCHAR(8),
    plugin             VARCHAR(64),
    typed_compare_wrap VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS odin_datasource (
    id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name        VARCHAR(128) NOT NULL,
    source_name VARCHAR(64)  NOT NULL,
    connector   VARCHAR(32)  NOT NULL,
    url         VARCHAR(1000),
    username    VARCHAR(512),
    password    VARCHAR(512),
    param       TEXT,
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS odin_alias (
    datasource BIGINT       NOT NULL,
    type       INT          NOT NULL,
    tablename  VARCHAR(255) NOT NULL,
    colname    VARCHAR(255) NOT NULL DEFAULT '',
    alias      VARCHAR(255),
    remark     VARCHAR(500),
    PRIMARY KEY (datasource, type, tablename, colname)
);

CREATE TABLE IF NOT EXISTS odin_business (
    id          INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name        VARCHAR(128) NOT NULL,
    parent_id   INT          NOT NULL DEFAULT 0,
    remark      VARCHAR(500),
    create_by   VARCHAR(64),
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_by   VARCHAR(64),
    update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS odin_resource (
    id           BIGINT       NOT NULL PRIMARY KEY,
    name         VARCHAR(128) NOT NULL,
    category     BIGINT       NOT NULL DEFAULT 0,
    connect_type VARCHAR(8),
    num          BIGINT       NOT NULL DEFAULT 0,
    cache_table  VARCHAR(128) NOT NULL,
    status       VARCHAR(16),
    storage_type VARCHAR(8),
    origin_type  VARCHAR(8),
    capacity     VARCHAR(32),
    first_type   VARCHAR(8),
    remark       VARCHAR(500),
    create_by    VARCHAR(64),
    create_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_by    VARCHAR(64),
    update_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    KEY idx_resource_cache_table (cache_table)
);

CREATE TABLE IF NOT EXISTS odin_resource_data (
    id               BIGINT NOT NULL PRIMARY KEY,
    res_id           BIGINT NOT NULL,
    ds_id            BIGINT,
    table_name       VARCHAR(255),
    table_alias_name VARCHAR(255),
    sqlstr           TEXT,
    obj_type         VARCHAR(32),
    extra_props      TEXT,
    pre_sql          TEXT,
    KEY idx_resource_data_res (res_id)
);

CREATE TABLE IF NOT EXISTS odin_resource_col (
    id             BIGINT       NOT NULL PRIMARY KEY,
    res_id         BIGINT       NOT NULL,
    col            VARCHAR(255),
    type           VARCHAR(64),
    change_type    VARCHAR(64),
    alias          VARCHAR(255),
    col_cache      VARCHAR(255),
    pk             VARCHAR(8),
    idx            VARCHAR(8),
    dict           VARCHAR(255),
    status         VARCHAR(8),
    origin         VARCHAR(255),
    sort           INT,
    length         VARCHAR(16),
    decimal_digits VARCHAR(16),
    full_text      VARCHAR(8),
    extra          TEXT,
    KEY idx_resource_col_res (res_id)
);

CREATE TABLE IF NOT EXISTS odin_resource_process (
    id                 BIGINT NOT NULL PRIMARY KEY,
    res_id             BIGINT NOT NULL,
    col_id             BIGINT,
    process_name       VARCHAR(64),
    process_alias_name VARCHAR(128),
    process_col        VARCHAR(255),
    process_col_name   VARCHAR(255),
    params             TEXT,
    process_type       VARCHAR(32),
    col_type           VARCHAR(64),
    KEY idx_resource_process_res (res_id)
);

CREATE TABLE IF NOT EXISTS odin_resource_dispatcher (
    id             BIGINT   NOT NULL PRIMARY KEY,
    res_id         BIGINT   NOT NULL,
    rate           VARCHAR(64),
    crontab        VARCHAR(128),
    start_time     VARCHAR(32),
    end_time       VARCHAR(32),
    avg_flow       VARCHAR(64),
    avg_speed      VARCHAR(64),
    total_record   BIGINT,
    total_failed   VARCHAR(64),
    addition_col   VARCHAR(255),
    addition_value VARCHAR(255),
    create_time    DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    job_id         VARCHAR(64),
    proc_code      BIGINT,
    schedule_id    BIGINT,
    job_status     VARCHAR(16),
    KEY idx_resource_dispatcher_res (res_id)
);

CREATE TABLE IF NOT EXISTS odin_resource_file (
    id          BIGINT   NOT NULL PRIMARY KEY,
    file_id     VARCHAR(64),
    file_name   VARCHAR(255),
    sheet_name  VARCHAR(255),
    param       TEXT,
    url         VARCHAR(1000),
    res_id      BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    zq          VARCHAR(64),
    KEY idx_resource_file_res (res_id)
);

CREATE TABLE IF NOT EXISTS odin_resource_file_col (
    id           BIGINT   NOT NULL PRIMARY KEY,
    res_id       BIGINT,
    file_id      VARCHAR(64),
    col          VARCHAR(255),
    res_col_id   BIGINT,
    res_col      VARCHAR(255),
    res_col_name VARCHAR(255),
    create_time  DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_resource_file_col_res (res_id)
);

CREATE TABLE IF NOT EXISTS data_gover_lineage_table (
    id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cache_table VARCHAR(128),
    cache_type  VARCHAR(32),
    refer_table VARCHAR(128),
    remark      VARCHAR(500),
    create_by   VARCHAR(64),
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_by   VARCHAR(64),
    update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

-- tables of the platform's other modules that the overview counts
CREATE TABLE IF NOT EXISTS dataservice (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE IF NOT EXISTS dc3postdriver (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE IF NOT EXISTS dc3profile (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE IF NOT EXISTS dc3device (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE IF NOT EXISTS manualtable (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE IF NOT EXISTS manualdatainfo (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128));
