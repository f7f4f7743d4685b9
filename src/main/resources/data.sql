-- Supported data sources. Wraps are StringTemplate texts: <sql> the query, <lim> the row limit;
-- the compare wrap gets <left>, <type>, <symbol> and <right>.
REPLACE INTO odin_datasource_support (id, name, type, connector, driver_class, icon, template, extras, cat, support_version,
                                      select_wrap, limit_wrap, ref_char, str_char, delim_char, plugin, typed_compare_wrap)
VALUES (1, 'MYSQL', 0, 'JDBC', 'org.mariadb.jdbc.Driver', 'mysql', 'jdbc:mariadb://<host>:<port>/<database>', '{}', 'MySQL/MariaDB', '5.7+/10+',
        'SELECT * FROM (<sql>) x', 'SELECT * FROM (<sql>) x LIMIT <lim>', '`', '''', ';', 'mysql', '<left> <symbol> <right>'),
       (2, 'IMPALA', 1, 'IMPALA', 'org.mariadb.jdbc.Driver', 'impala', 'jdbc:mariadb://<host>:<port>/<database>?user=<user>&password=<password>', '{}', 'Impala', '3+',
        'SELECT * FROM (<sql>) x', 'SELECT * FROM (<sql>) x LIMIT <lim>', '`', '''', ';', 'rdbms', '<left> <symbol> <right>'),
       (3, 'CSV', 0, 'MINIO', 'com.elrotec.plugins.base.CsvPluginDriver', 'csv', '<url>', '{}', 'File', '',
        'SELECT * FROM (<sql>) x', 'SELECT * FROM (<sql>) x LIMIT <lim>', '`', '''', ';', 'minio', '<left> <symbol> <right>'),
       (4, 'EXCEL', 0, 'MINIO', 'com.elrotec.plugins.base.ExcelPluginDriver', 'excel', '<url>', '{}', 'File', '',
        'SELECT * FROM (<sql>) x', 'SELECT * FROM (<sql>) x LIMIT <lim>', '`', '''', ';', 'minio', '<left> <symbol> <right>');
