/*
 * MyBatis mapper whose methods take no arguments and each return a single int from its mapped
 * count statement.
 */
package com.elrotec.extract.mapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OverviewMapper {

    int totalBusiness();

    int totalDs();

    int totalDC3Driver();

    int totalDC3Profile();

    int totalDC3Device();

    int totalManualTable();

    int totalManualData();

    int totalRes();

    int totalResData();

}
