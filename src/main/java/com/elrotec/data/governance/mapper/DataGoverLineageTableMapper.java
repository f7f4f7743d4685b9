package com.elrotec.data.governance.mapper;

import com.elrotec.common.core.domain.lineage.DataGoverLineageTable;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 数据血缘关系，用于表级、应用级和混合血缘关系Mapper接口
 *
 */
@Mapper
public interface DataGoverLineageTableMapper {
    /**
     * 查询数据血缘关系，用于表级、应用级和混合血缘关系
     *
     * @param id 数据血缘关系主键
     * @return 数据血缘关系，用于表级、应用级和混合血缘关系
     */
    DataGoverLineageTable selectDataGoverLineageTableById(Long id);

    /**
     * 查询数据血缘关系，用于表级、应用级和混合血缘关系列表
     *
     * @param dataGoverLineageTable 数据血缘关系，用于表级、应用级和混合血缘关系
     * @return 数据血缘关系，用于表级、应用级和混合血缘关系集合
     */
    List<DataGoverLineageTable> selectDataGoverLineageTableList(DataGoverLineageTable dataGoverLineageTable);

    /**
     * 新增数据血缘关系，用于表级、应用级和混合血缘关系
     *
     * @param dataGoverLineageTable 数据血缘关系，用于表级、应用级和混合血缘关系
     * @return 结果
     */
    int insertDataGoverLineageTable(DataGoverLineageTable dataGoverLineageTable);

    /**
     * 批量保存数据血缘关系
     *
     * @param list 血缘关系
     */
    void batchSave(@Param("list") List<DataGoverLineageTable> list);

    /**
     * 修改数据血缘关系，用于表级、应用级和混合血缘关系
     *
     * @param dataGoverLineageTable 数据血缘关系，用于表级、应用级和混合血缘关系
     * @return 结果
     */
    int updateDataGoverLineageTable(DataGoverLineageTable dataGoverLineageTable);

    /**
     * 删除数据血缘关系，用于表级、应用级和混合血缘关系
     *
     * @param id 数据血缘关系主键
     * @return 结果
     */
    int deleteDataGoverLineageTableById(Long id);

    /**
     * 根据 cacheTable 和 cacheType 删除数据
     *
     * @param cacheTable
     * @param cacheType
     */
    int deleteByCacheTableAndType(@Param("cacheTable") String cacheTable, @Param("cacheType") String cacheType);

    /**
     * 批量删除数据血缘关系，用于表级、应用级和混合血缘关系
     *
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    int deleteDataGoverLineageTableByIds(Long[] ids);
}
