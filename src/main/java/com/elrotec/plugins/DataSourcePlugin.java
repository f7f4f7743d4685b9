package com.elrotec.plugins;

import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.common.utils.StringUtils;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.resource.ResourceCol;
import com.elrotec.extract.domain.resource.ResourceData;
import com.elrotec.extract.utils.DBUtil;
import com.elrotec.meta.DatabaseCachedMeta;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 数据源插件实际处理接口
 */
public interface DataSourcePlugin {

    DataSource dataSource = null;

    default Connection getConnection() {
        return getConnection(false);
    }

    /**
     * 获取到当前数据源的连接
     *
     * @return DAO Connection
     */
    Connection getConnection(boolean readOnly);

    /**
     * 获取选择形式,或独立表/文件的表字段
     *
     * @param filter 选择SQL或表/文件名
     * @return 表字段列表
     */
    default List<ColInfo> showColsInfo(String filter) {
        return showColsInfo(filter, false);
    }

    /**
     * 获取整个库的缓存信息
     */
    DatabaseCachedMeta acquireMeta();

    /**
     * 获取指定表/文件夹/目录信息
     *
     * @param filter 过滤条件
     * @return TableInfo 列表
     */
    List<TableInfo> showTablesInfo(String filter);

    /**
     * 获取选择形式,或独立表/文件的表字段
     *
     * @param filter  选择SQL或表/文件名
     * @param isQuery 是否为 SELECT 形式
     * @return 表字段列表
     */
    List<ColInfo> showColsInfo(String filter, Boolean isQuery);

    /**
     * 获取表行数统计
     *
     * @param filter  过滤条件
     * @param isQuery 是否为 SELECT 形式
     * @return 行数统计
     */
    long tableCount(String filter, Boolean isQuery);

    /**
     * 加载数据信息
     *
     * @param filter  SQL 或 表/文件名
     * @param limit   最大限制行数
     * @param isQuery 是否为 SELECT 形式
     * @return 数据
     */
    List<Map<String, Object>> loadData(String filter, Long limit, Boolean isQuery);

    /**
     * 获取当前数据源配置名称
     *
     * @return 当前数据源配置名称
     */
    String getDbName();

    default ResourceData convertToResData(Long datasourceId, TableInfo tbi) {
        ResourceData rd = new ResourceData();
        rd.setTableName(tbi.getTableName());
        rd.setDsId(datasourceId);
        if (Objects.nonNull(tbi.getObjType()) && tbi.getObjType().equals("sql")) {
            rd.setObjType("sql");
            rd.setSqlstr(tbi.getTableName());
            rd.setTableName("self_sql_view");
            rd.setTableAliasName("自定义SQL查询");
        }
        return rd;
    }

    default ResourceCol convertToResCol(ColInfo col) {
        ResourceCol res_col = new ResourceCol();
        res_col.setAlias(col.getAlias());
        res_col.setCol(col.getCol());
        res_col.setChangeType(DBUtil.changeDBType(col.getType()));
        res_col.setLength(Objects.toString(col.getLength(), null));
        res_col.setDecimalDigits(Objects.toString(col.getDecimalDigits(), null));
        res_col.setIdx(col.getIdx());
        res_col.setPk(col.getPk() ? "1" : "0");
        res_col.setStatus("1");
        res_col.setType(col.getType());
        res_col.setName(StringUtils.isNotEmpty(col.getAlias()) ? col.getAlias() : col.getCol());
        res_col.setExtra(new HashMap<>());
        res_col.setFullText("0");
        return res_col;
    }
}
