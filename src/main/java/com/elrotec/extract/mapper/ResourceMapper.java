/*
 * MyBatis mapper for resources and their body, data, columns, processes, dispatcher, files and
 * file columns, covering list and page queries, saves, deletes by resource id and targeted
 * updates. Multi-argument and list methods name their arguments with @Param so the mapped
 * statements can refer to them. CallbackHandler reads a body with selectByResId, then writes the
 * status, the dispatcher results and the row count through the update methods, and int results are
 * the affected row counts.
 */
package com.elrotec.extract.mapper;

import com.elrotec.extract.domain.process.ProcessEntity;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.domain.resource.ResourceBody;
import com.elrotec.extract.domain.resource.ResourceBusinessView;
import com.elrotec.extract.domain.resource.ResourceCol;
import com.elrotec.extract.domain.resource.ResourceData;
import com.elrotec.extract.domain.resource.ResourceDispatcher;
import com.elrotec.extract.domain.resource.ResourceFile;
import com.elrotec.extract.domain.resource.ResourceFileCol;
import com.elrotec.extract.dto.ResourceDTO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ResourceMapper {

    /**
     * Rows come back as column-name maps rather than Resource entities.
     */
    List<Map<String, Object>> selectResourceList(Resource queryParam);

    /** The ids of the resources selectResourceList gives, in its order */
    List<Long> selectResourceIdList(Resource queryParam);

    List<ResourceBusinessView> selectResourceViewListByBusinessPage(ResourceDTO queryParam);

    int updateResourceBody(ResourceBody resourceBody);

    List<ProcessEntity> selectResourceProcList(ProcessEntity processEntity);

    List<ResourceFile> selectResourceFilesByResId(@Param("resId") Long resId);

    /**
     * File columns are looked up by both the file id, given as a String, and the resource id.
     */
    List<ResourceFileCol> selectResourceFileColsByFileID(@Param("fileId") String fileId,
                                                         @Param("resId") Long resId);

    List<ResourceBody> selectByCacheTable(@Param("cacheTable") String cacheTable);

    /**
     * CallbackHandler treats a null result here as an unknown resource and skips the callback.
     */
    ResourceBody selectByResId(@Param("resId") Long resId);

    int saveResourceBody(ResourceBody resourceBody);

    int saveResourceData(ResourceData resourceData);

    /**
     * The list is bound as colList, the name the mapped statement must use; the other list-taking
     * saves bind their lists the same way.
     */
    int saveResourceCol(@Param("colList") List<ResourceCol> colList);

    int saveResourceProcess(@Param("procList") List<ProcessEntity> procList);

    int saveResourceDispatcher(ResourceDispatcher resourceDispatcher);

    int saveResourceFile(@Param("fileList") List<ResourceFile> fileList);

    int saveResourceFileCol(@Param("fileColList") List<ResourceFileCol> fileColList);


    int deleteResourceBody(@Param("resourceId") Long resourceId);

    int deleteResourceData(Long resourceId);

    /**
     * Keyed by dispatcher id, unlike the resource-id updates further down.
     */
    int updateProcCode(@Param("dispatcherId") Long dispatcherId,
                       @Param("processCode") Long processCode);

    int updateScheduleId(@Param("dispatcherId") Long dispatcherId,
                         @Param("scheduleId") Long scheduleId);

    int deleteResourceCol(Long resourceId);

    int deleteResourceProcess(Long resourceId);

    int deleteResourceDispatcher(Long resourceId);

    int deleteResourceFile(Long resourceId);

    int deleteResourceFileCol(Long resourceId);

    int deleteResColById(@Param("resourceId") Long resourceId);

    int deleteResProcById(@Param("resourceId") Long resourceId);

    int deleteResFileById(@Param("resourceId") Long resourceId);

    int deleteResFileColById(@Param("resourceId") Long resourceId);

    /**
     * CallbackHandler passes a dispatcher with only resId, status and start and end times set,
     * plus flow, speed, record and failure figures on success.
     */
    int updateDispatcherByResId(ResourceDispatcher dispatcherParam);

    /**
     * Status is a String; CallbackHandler passes StatusCodes values here.
     */
    int updateResStatusById(@Param("resourceId") Long resourceId,@Param("status") String status);
}
