/*
 * Reads and maintains table and column aliases per data source and applies them to metadata lists.
 * Each applyAlias overload loads the aliases, indexes them by name, and sets every item's alias to
 * the match or else its comment or remark, editing the given list in place.
 */
package com.elrotec.extract.service;

import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.extract.domain.datasource.Alias;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.mapper.AliasMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AliasService {

    @Autowired
    private AliasMapper aliasMapper;

    /**
     * Type 2 marks column aliases, scoped to one source and table; any query failure yields an
     * empty list, so applyAlias then falls back to remarks.
     */
    public List<Alias> getColAlias(Long datasource, String tableName) {
        Alias alias = new Alias();
        alias.setDatasource(datasource);
        alias.setTablename(tableName);
        alias.setType(2);
        try {
            return queryAlias(alias);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Type 1 marks table aliases, filtered by source only; failures again give an empty list.
     */
    public List<Alias> getTableAlias(Long datasource) {
        Alias alias = new Alias();
        alias.setDatasource(datasource);
        alias.setType(1);
        try {
            return queryAlias(alias);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * With aliases {orders→"Orders"} and tables orders (comment "o") and items (comment "i"),
     * orders gets "Orders" and items gets "i"; if two aliases share a table name, the later one
     * wins.
     */
    public List<TableInfo> applyAlias(Long datasource, List<TableInfo> list){
        List<Alias> tableAlias = getTableAlias(datasource);
        HashMap<String, Alias> aliasMap = new HashMap<>(tableAlias.size());
        for (Alias alias : tableAlias) {
            aliasMap.put(alias.getTablename(), alias);
        }
        for (TableInfo tableInfo : list) {
            Alias alias = aliasMap.get(tableInfo.getTableName());
            tableInfo.setAlias(alias == null ? tableInfo.getTableComment() : alias.getAlias());
        }
        return list;
    }

    /**
     * Works like the table overload, keyed by column name and falling back to the column remark.
     */
    public List<ColInfo> applyAlias(Long datasource, String tableName, List<ColInfo> list){
        List<Alias> colAlias = getColAlias(datasource, tableName);
        HashMap<String, Alias> aliasMap = new HashMap<>(colAlias.size());
        for (Alias alias : colAlias) {
            aliasMap.put(alias.getColname(), alias);
        }
        for (ColInfo colInfo : list) {
            Alias alias = aliasMap.get(colInfo.getCol());
            colInfo.setAlias(alias == null ? colInfo.getRemark() : alias.getAlias());
        }
        return list;
    }

    public List<Alias> queryAlias(Alias alias) {
       return aliasMapper.queryAlias(alias);
    }

    public boolean addAlias(Alias alias) {
        return aliasMapper.addAlias(alias) > 0;
    }

    public boolean updateAlias(Alias alias) {
        return aliasMapper.updateAlias(alias) > 0;
    }

    /**
     * A missing datasource throws before the mapper runs, so no delete is issued without one.
     */
    public boolean delAlias(Alias alias) {
        if(alias.getDatasource() == null){
            throw new OdinServiceException("删除别名时未指定数据源！");
        }
        return aliasMapper.delAlias(alias) > 0;
    }
}
