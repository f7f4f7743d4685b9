/*
 * Holds one configured processing step for a resource: which processor is used (name and alias),
 * the column it acts on (id, name and type), the action and the parameters as a string. Lombok
 * supplies chained setters, and the fixed serialVersionUID keeps serialized forms compatible.
 */
package com.elrotec.extract.domain.process;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProcessEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    private Long id;

    /**
     * 资源ID
     */
    private Long resId;

    /**
     * 处理器名称
     */
    private String processName;

    /**
     * 处理器别名
     */
    private String processAliasName;

    /**
     * 该处理器处理的列
     */
    private String processCol;

    /**
     * 该处理器处理的列名称
     */
    private String processColName;

    /**
     * 处理器参数
     */
    private String params;

    /**
     * 列ID
     */
    private Long colId;

    /**
     * 数据处理动作
     */
    private String processType;

    /**
     * 列类型
     */
    private String colType;
}
