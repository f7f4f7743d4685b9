/*
 * Describes an alias for a whole table or for one column of a data source, and type tells the two
 * apart. Each setter returns this so that calls can be chained. FieldEnum pairs each property with
 * its Java name and its database name.
 */
package com.elrotec.extract.domain.datasource;

import com.elrotec.common.utils.StringUtils;

import java.io.Serializable;

public class Alias implements Serializable {

    //数据源ID
    private Long datasource;

    //0表级别alias 1字段级别alias
    private Integer type;

    //表名
    private String tablename;

    //字段名，字段级别alias存在
    private String colname = "";

    //别名
    private String alias;

    //备注
    private String remark;

    private static final long serialVersionUID = 1L;

    public Integer getType() {
        return type;
    }

    public Alias setType(Integer type) {
        // The argument goes through StringUtils.nvl with 1 as the fallback argument, so what
        // getType returns afterwards need not be the value that was passed in.
        this.type = StringUtils.nvl(type, 1);
        return this;
    }

    public Long getDatasource() {
        return datasource;
    }

    public Alias setDatasource(Long datasource) {
        this.datasource = datasource;
        return this;
    }

    public String getTablename() {
        return tablename;
    }

    public Alias setTablename(String tablename) {
        this.tablename = tablename == null ? null : tablename.trim();
        return this;
    }

    public String getColname() {
        return colname;
    }

    public Alias setColname(String colname) {
        // colname is never null, because both its initializer and this setter use "", so a
        // table-level alias carries an empty column name.
        this.colname = colname == null ? "" : colname.trim();
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public Alias setAlias(String alias) {
        this.alias = alias == null ? null : alias.trim();
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public Alias setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
        return this;
    }



    /**
     * In every constant the Java name and the database name are the same string; for example,
     * TABLENAME maps tablename to tablename.
     */
    public enum FieldEnum {
        DATASOURCE("datasource", "datasource"),
        TYPE("type", "type"),
        TABLENAME("tablename", "tablename"),
        COLNAME("colname", "colname"),
        ALIAS("alias", "alias"),
        REMARK("remark", "remark");

        FieldEnum(String javaFieldName, String dbFieldName) {
            this.javaFieldName = javaFieldName;
            this.dbFieldName = dbFieldName;
        }

        private final String javaFieldName;
        private final String dbFieldName;

        public String javaFieldName() {
            return this.javaFieldName;
        }

        public String dbFieldName() {
            return this.dbFieldName;
        }
    }
}
