/*
 * Manages data extraction resources. Each one is stored as a body row plus source configuration,
 * column, dispatcher, column-process and file rows through ResourceMapper, and is backed by a
 * cache table on the big-data engine and a process in the scheduling service. Reads come back as
 * flat joined rows, one per column, which selectResourceList groups into Resource objects. Saving
 * runs preChecks, a connection test, saveRes (body first, then the dependent rows), cache-table
 * DDL and finally cacheJob, which builds a DataX process, triggers it and undoes scheduler changes
 * on failure. The two rebuild paths check the stored columns against the source before calling
 * execReloadRes, and the Excel methods turn uploaded sheets into draft resources with preview
 * rows.
 */
package com.elrotec.extract.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elrotec.base.common.constant.OdinBaseConstant;
import com.elrotec.base.common.constant.SymbolConstant;
import com.elrotec.base.common.enums.StatusCodes;
import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.base.core.database.BigDataEngineConst;
import com.elrotec.base.core.database.BigDataEngineExecutor;
import com.elrotec.base.core.database.MetaDataInfo;
import com.elrotec.base.core.database.entity.BaseColInfo;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.base.core.database.entity.GeneratedColTypes;
import com.elrotec.base.core.database.entity.ImplInfo;
import com.elrotec.base.core.database.entity.TableParam;
import com.elrotec.base.utils.JSONUtil;
import com.elrotec.base.utils.OptionalUtil;
import com.elrotec.base.utils.SQLUtil;
import com.elrotec.base.utils.id.IdUtil;
import com.elrotec.common.constant.Constants;
import com.elrotec.common.core.domain.AjaxResult;
import com.elrotec.common.core.domain.lineage.DataGoverLineageTable;
import com.elrotec.common.exception.ServiceException;
import com.elrotec.common.utils.StringUtils;
import com.elrotec.data.governance.mapper.DataGoverLineageTableMapper;
import com.elrotec.dolphin.domain.model.ExecTemplate;
import com.elrotec.dolphin.domain.model.ProcessTemplate;
import com.elrotec.dolphin.domain.model.ScheduleTemplate;
import com.elrotec.dolphin.domain.model.TaskTemplate;
import com.elrotec.dolphin.domain.process.Schedule;
import com.elrotec.dolphin.domain.task.DataXParam;
import com.elrotec.dolphin.domain.task.DolphinParam;
import com.elrotec.dolphin.domain.task.SQLParam;
import com.elrotec.dolphin.service.DolphinService;
import com.elrotec.dolphin.utils.constant.BlockingStrat;
import com.elrotec.dolphin.utils.constant.ProcessInstanceOP;
import com.elrotec.dolphin.utils.constant.RunMode;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.SupportedDataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.datax.DataXCommonReader;
import com.elrotec.extract.domain.datax.DataXConstants;
import com.elrotec.extract.domain.datax.DataXJdbcReader;
import com.elrotec.extract.domain.datax.DataXJdbcWriter;
import com.elrotec.extract.domain.datax.DataXJobFactory;
import com.elrotec.extract.domain.datax.DataXMinioReader;
import com.elrotec.extract.domain.process.ProcessEntity;
import com.elrotec.extract.domain.process.Processor;
import com.elrotec.extract.domain.resource.ExcelResource;
import com.elrotec.extract.domain.resource.ResourceBody;
import com.elrotec.extract.domain.resource.ResourceBusinessView;
import com.elrotec.extract.domain.resource.ResourceCol;
import com.elrotec.extract.domain.resource.ResourceData;
import com.elrotec.extract.domain.resource.ResourceDispatcher;
import com.elrotec.extract.domain.resource.ResourceFile;
import com.elrotec.extract.domain.resource.ResourceFileCol;
import com.elrotec.extract.dto.ResourceDTO;
import com.elrotec.extract.mapper.ResourceMapper;
import com.elrotec.extract.utils.DBUtil;
import com.elrotec.plugins.DataSourcePlugin;
import com.elrotec.plugins.DataSourcePluginEnum;
import com.elrotec.sso.domain.model.SsoStorageLoginInfoVO;
import com.elrotec.sso.domain.model.SsoStorageVO;
import com.elrotec.sso.service.PortalStorageService;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;
import org.stringtemplate.v4.ST;

/**
 * @description: 资源管理业务逻辑
 */
@Service
public class ResourceService {

    private static final Logger log = LoggerFactory.getLogger(ResourceService.class);

    @Autowired
    private ResourceMapper resMapper;

    @Autowired
    private DataGoverLineageTableMapper dataGoverLineageTableMapper;

    @Autowired
    private ResourceTrans resourceTrans;

    /**
     * Serves column listing, previews, row counts, batch drops and the identifier wrapping of the
     * incremental lookup; table creation, dropping during schema setup and engine metadata go
     * through bigDataEngineExecutor instead.
     */
    @Resource
    BigDataEngineExecutor executor;

    /**
     * Read from datax.maxmem.GB, falling back to 4 when the property is absent.
     */
    @Value("${datax.maxmem.GB:4}")
    Integer dataXMemGb;

    @Autowired
    private DolphinService dolphinService;

    @Autowired
    private ResourceService self;
    @Autowired
    private DataSourceService dataSourceService;

    @Resource
    private BigDataEngineExecutor bigDataEngineExecutor;

    @Autowired
    private PortalStorageService portalStorageService;

    /**
     * Blank names skip this pattern in preChecks. Otherwise the name needs at least three
     * characters from the class, two for the fixed leading group and one or more after it, so "ab"
     * is rejected and "ab_" accepted.
     */
    final static Pattern safeName = Pattern.compile("^[A-z0-9_]{2}[A-z0-9_]+$");

    /**
     * 获取数据大小描述
     */
    private static Map<String, Object> getDataLengthDescription(long size) {
        // Picks the largest binary unit the size reaches and formats the quotient with one decimal
        // through "###.0". For example, 1536 gives size "1.5" with unit KB, and exactly 5 GB gives
        // "5.0" GB. Zero and negative sizes become "0" B.
        Map<String, Object> map = Maps.newHashMap();
        DecimalFormat format = new DecimalFormat("###.0");
        // The trailing 1024L turns the product into a long; the first three factors still fit in
        // an int, but 1024 to the fourth power would not.
        if (size >= 1024 * 1024 * 1024 * 1024L) {
            double i = (size / (1024 * 1024 * 1024 * 1024.0));
            map.put("size", format.format(i));
            map.put("unit", "TB");
        } else if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024 * 1024 * 1024.0));
            map.put("size", format.format(i));
            map.put("unit", "GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024 * 1024.0));
            map.put("size", format.format(i));
            map.put("unit", "MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            map.put("size", format.format(i));
            map.put("unit", "KB");
        } else if (size < 1024) {
            if (size <= 0) {
                map.put("size", "0");
                map.put("unit", "B");
            } else {
                map.put("size", String.valueOf(size));
                map.put("unit", "B");
            }
        }
        return map;
    }

    /**
     * 获取数据量大小描述
     */
    private static Map<String, Object> getDataRowsDescription(long num) {
        Map<String, Object> map = Maps.newHashMap();
        DecimalFormat format = new DecimalFormat("###.0");
        // Uses the decimal counting units of the labels, 100000000 rows per 亿 and 10000 per 万. So
        // 25000 gives num "2.5" with unit 万条, while 9999 stays "9999" 条.
        if (num >= 100000000) {
            double i = (num / 100000000.0);
            map.put("num", format.format(i));
            map.put("unit", "亿条");
        } else if (num >= 10000) {
            double i = (num / 10000.0);
            map.put("num", format.format(i));
            map.put("unit", "万条");
        } else {
            map.put("num", String.valueOf(num));
            map.put("unit", "条");
        }
        return map;
    }

    /**
     * Blank names pass. Otherwise a backtick or backslash, which would end or escape a
     * backtick-quoted identifier, is rejected with a ServiceException.
     */
    private static void checkTableName(String cacheTable) {
        if(!StringUtils.isBlank(cacheTable)){
            if(cacheTable.contains("`") || cacheTable.contains("\\")){
                throw new ServiceException("表名存在非法字符");
            }
        }
    }

    /**
     * Copies the col_-prefixed fields of one joined row into resCol. getOrDefault substitutes ""
     * only for absent keys, so the row must not hold null for a key it carries. The name is set
     * equal to the alias here; selectResourceById later replaces it with the raw column when the
     * alias is empty.
     */
    private void fillColInfo(Map<String,Object> map,com.elrotec.extract.domain.resource.ResourceCol resCol){
        resCol.setId(getLongId(map.get("col_id")));
        resCol.setResId(getLongId(map.get("col_res_id")));
        resCol.setType(map.getOrDefault("col_type", "").toString());
        resCol.setCol(map.getOrDefault("col_col", "").toString());
        resCol.setChangeType(map.getOrDefault("col_change_type", "").toString());
        resCol.setAlias(map.getOrDefault("col_alias", "").toString());
        resCol.setName(resCol.getAlias());
        resCol.setColCache(map.getOrDefault("col_col_cache", "").toString());
        resCol.setPk(map.getOrDefault("col_pk", "").toString());
        resCol.setIdx(map.getOrDefault("col_idx", "").toString());
        resCol.setDict(map.getOrDefault("col_dic", "").toString());
        resCol.setStatus(map.getOrDefault("col_status", "").toString());
        resCol.setOrigin(map.getOrDefault("col_origin", "").toString());
        resCol.setSort(map.getOrDefault("col_sort", "").toString());
        resCol.setLength(map.getOrDefault("col_length", "").toString());
        resCol.setDecimalDigits(map.getOrDefault("col_decimal_digits", "").toString());
        resCol.setFullText(map.getOrDefault("col_full_text", "").toString());
        resCol.setExtra(JSON.parseObject(map.getOrDefault("col_extra", "").toString()));
    }
    /**
     * Copies the dis_-prefixed dispatcher fields. The process code and schedule id are cast
     * straight to Long, so the mapper must deliver them as Long or null. An unparsable create time
     * is logged and leaves the time unset.
     */
    private void fillDispatcherInfo(ResourceDispatcher resDispatcher, SimpleDateFormat sdf,Map<String,Object> map){
        resDispatcher.setId(getLongId(map.get("dis_id")));
        resDispatcher.setResId(getLongId(map.get("dis_res_id")));
        resDispatcher.setCrontab(map.getOrDefault("dis_cron", "").toString());
        resDispatcher.setStartTime(map.getOrDefault("dis_start", "").toString());
        resDispatcher.setEndTime(map.getOrDefault("dis_end", "").toString());
        resDispatcher.setJobId(map.getOrDefault("dis_job_id", "").toString());
        resDispatcher.setProcCode((Long)map.getOrDefault("dis_proc_code", null));
        resDispatcher.setScheduleId((Long)map.getOrDefault("dis_schedule_id", null));
        resDispatcher.setAdditionCol(map.getOrDefault("dis_addition_col", "").toString());
        resDispatcher.setJob_status(map.getOrDefault("dis_job_status", "").toString());
        try {
            resDispatcher.setCreateTime(sdf.parse(map.get("dis_create_time").toString()));
        } catch (ParseException e) {
            log.error("查询资源时，转换调度任务的创建时间异常！", e);
        }
    }
    /**
     * Copies the data_-prefixed source configuration; the table alias falls back to the table name
     * when the row has no alias key.
     */
    private void fillDataInfo(ResourceData resData,Map<String,Object> map){
        resData.setId(getLongId(map.get("data_id")));
        resData.setResId(getLongId(map.get("data_res_id")));
        resData.setDsId(getLongId(map.get("data_ds_id")));
        resData.setTableName(map.getOrDefault("data_table_name", "").toString());
        resData.setTableAliasName(map.getOrDefault("data_table_alias_name",resData.getTableName()).toString());
        resData.setSqlstr(map.getOrDefault("data_sqlstr", "").toString());
        resData.setPreSql(map.getOrDefault("data_presql", "").toString());
        resData.setObjType(map.getOrDefault("data_obj_type", "").toString());
        resData.setExtraProps(JSON.parseObject(map.getOrDefault("data_extra_props", "").toString()));
    }
    /**
     * Copies the unprefixed body columns. Category and num default to "0" and are parsed with
     * Long.valueOf, so a non-numeric value throws and selectResourceList turns it into a
     * ServiceException. If the create time fails to parse, it is logged and the update time is not
     * parsed either.
     */
    private void fillBodyInfo(ResourceBody resBody,SimpleDateFormat sdf,Map<String,Object> map){
        resBody.setId(getLongId(map.get("id")));
        resBody.setName(map.getOrDefault("name", "").toString());
        resBody.setCategory(Long.valueOf(map.getOrDefault("category", "0").toString()));
        resBody.setConnectType(map.getOrDefault("connect_type", "").toString());
        resBody.setNum(Long.valueOf(map.getOrDefault("num", "0").toString()));
        resBody.setCacheTable(map.getOrDefault("cache_table", "").toString());
        resBody.setStatus(map.getOrDefault("status", "").toString());
        resBody.setStorageType(map.getOrDefault("storage_type", "").toString());
        resBody.setOriginType(map.getOrDefault("origin_type", "").toString());
        resBody.setCategoryName(map.getOrDefault("category_name", "").toString());
        resBody.setRemark(map.getOrDefault("remark", "").toString());
        resBody.setCapacity(map.getOrDefault("capacity", "").toString());
        resBody.setFirstType(map.getOrDefault("first_type", "0").toString());
        resBody.setCreateBy(map.getOrDefault("create_user", "").toString());
        resBody.setUpdateBy(map.getOrDefault("update_by", "").toString());
        try {
            resBody.setCreateTime(sdf.parse(map.get("create_time").toString()));
            resBody.setUpdateTime(sdf.parse(map.get("update_time").toString()));
        } catch (ParseException e) {
            log.error("查询资源时，转换资源创建时间异常！", e);
        }
    }

    /**
     * Keeps null as null and parses anything else from its string form, so both Long and numeric
     * string ids are accepted.
     */
    private Long getLongId(Object id){
        return id == null ? null:Long.valueOf(id.toString());
    }

    /**
     * Rejects a missing body or data configuration with a ServiceException.
     */
    private static void checkRes(ResourceBody resBody, ResourceData resData) {
        if (resBody == null){
            throw new ServiceException("保存的资源主体数据为空！");
        }
        if (Objects.isNull(resData)) {
            throw new ServiceException("保存的数据源配置不存在！");
        }
    }

    /**
     * 查询资源列表
     *
     * @param resource 资源对象
     * @return 资源集合
     */
    public List<com.elrotec.extract.domain.resource.Resource> selectResourceList(com.elrotec.extract.domain.resource.Resource resource) {
        try {
            // The mapper returns one row per resource column, with the body, data and dispatcher
            // fields repeated. The loop starts a new resource whenever the id changes, so the rows
            // of one resource must arrive adjacent: ids 5, 5, 7 yield resource 5 with two columns
            // and resource 7 with one. No rows returns null rather than an empty list, and any
            // exception is logged and rethrown as a ServiceException.
            List<Map<String, Object>> resList = resMapper.selectResourceList(resource);
            if(resList == null || resList.isEmpty()) {
                return null;
            }
            List<com.elrotec.extract.domain.resource.Resource> retList = new ArrayList<com.elrotec.extract.domain.resource.Resource>();
            com.elrotec.extract.domain.resource.Resource res = null;
            ResourceBody resBody = null;
            List<ResourceCol> colsList = null;
            ResourceData resData = null;
            ResourceDispatcher resDispatcher = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (int i = 0; i < resList.size(); i++) {
                Map<String,Object> map = resList.get(i);

                // 遇到新的资源时，先合并上一个资源的列，再初始化新资源
                if (res == null || !resBody.getId().equals(Long.parseLong(map.get("id").toString()))){
                    // Flushes the previous resource before its locals are replaced; the first row
                    // has no previous resource to flush.
                    if (res != null) mergeCols(retList, res, resBody, colsList);
                    //初始化资源，主体，字段列表和源配置信息；
                    res = new com.elrotec.extract.domain.resource.Resource();
                    resBody = new ResourceBody();
                    colsList =new ArrayList<ResourceCol>();
                    resData = new ResourceData();
                    //资源主体信息
                    fillBodyInfo(resBody, sdf, map);
                    //源配置信息
                    fillDataInfo(resData,map);
                    //调度任务
                    resDispatcher = new ResourceDispatcher();
                    // The dispatcher object is attached even when the row has no dis_id, so later
                    // code such as tryGetProcCode reads an empty dispatcher instead of null.
                    if (map.get("dis_id") != null && !map.get("dis_id").toString().isEmpty()) {
                        fillDispatcherInfo(resDispatcher, sdf,map);
                    }
                    res.setResourceDispatcher(resDispatcher);
                    res.setResourceBody(resBody);
                    res.setResourceData(resData);
                }
                //字段信息
                ResourceCol resCol = new ResourceCol();
                // Every row contributes one column, including the row that opened the resource.
                fillColInfo(map, resCol);
                resCol.setProcessor(new ArrayList<>());
                colsList.add(resCol);

                // 如果是最后一个，对列进行处理，重新进行组合。
                if (i == (resList.size()-1)){
                    mergeCols(retList, res, resBody, colsList);
                }
            }

            return retList;
        } catch (Exception sjErr) {
            log.error("获取资源列表异常，请联系管理员查询！", sjErr);
            throw new ServiceException("获取资源列表异常，请联系管理员查询！");
        }
    }

    /**
     * Attaches the gathered columns, then loads the resource's files and, with one further query
     * per file, each file's column mappings. A null file list becomes empty before the resource is
     * appended to retList.
     */
    private void mergeCols(List<com.elrotec.extract.domain.resource.Resource> retList,com.elrotec.extract.domain.resource.Resource res, ResourceBody resBody,List<ResourceCol> colsList) {
        //字段列表
        res.setResourceCols(colsList);

        //获取文件列表（包含列关系信息）
        List<ResourceFile> fileList = resMapper.selectResourceFilesByResId(resBody.getId());
        fileList = fileList == null ? Lists.newArrayList():fileList;
        for (ResourceFile f : fileList) {
            f.setColMappingList(resMapper.selectResourceFileColsByFileID(f.getFile_id(), resBody.getId()));
        }
        res.setResourceFiles(fileList);
        //资源主体列表
        retList.add(res);
    }

    /**
     * 分页查询资源列表
     *
     * @param resource,currentPage,pageSize
     * @return 资源集合
     */
    public PageInfo<com.elrotec.extract.domain.resource.Resource> selectResourceListByPage(com.elrotec.extract.domain.resource.Resource resource, int currentPage, int pageSize){
        // A page size of 0 or less skips paging and returns every resource. Otherwise PageHelper
        // pages the resource ids, and each resource of the page is then read with its columns.
        if(pageSize>0){
            // Paging the id query rather than the joined list keeps one entry per resource. The
            // joined query returns a row per column, so a limit on it would cut resources apart.
            // The page total is taken from the id count.
            Page<Long> ids = PageHelper.startPage(currentPage,pageSize).doSelectPage(() -> resMapper.selectResourceIdList(resource));//pageNum 页码    pageSize 每页个数
            Page<com.elrotec.extract.domain.resource.Resource> page = new Page<>(currentPage, pageSize);
            page.setTotal(ids.getTotal());
            // Each id is queried again on its own, so a page of n resources costs n list queries
            // plus their file and mapping lookups.
            ids.forEach(id -> page.addAll(selectResourceList(new com.elrotec.extract.domain.resource.Resource().setResourceBody(new ResourceBody().setId(id)))));
            return new PageInfo<>(page);
        }
        // With paging off, an empty result is returned as an empty PageInfo instead of null.
        List<com.elrotec.extract.domain.resource.Resource> list = selectResourceList(resource);
        return new PageInfo<com.elrotec.extract.domain.resource.Resource>(list == null ? new ArrayList<>() : list);
    }

    /**
     * 分页查询资源业务主体信息列表,供业务部门使用
     *
     * @param resourceDTO,currentPage,pageSize
     * @return 资源集合
     */
    public Page<ResourceBusinessView> selectResourceViewListByBusinessPage(ResourceDTO resourceDTO, int currentPage, int pageSize){
        // PageHelper applies the page only to the query run inside doSelectPage, and the returned
        // Page carries both the rows and the total.
        Page<ResourceBusinessView> pageData = PageHelper.startPage(currentPage, pageSize).doSelectPage(() ->resMapper.selectResourceViewListByBusinessPage(resourceDTO));
        List<ResourceBusinessView> list = pageData.getResult();

        for(ResourceBusinessView rv : list) {
            //==========转换容量大小========
            String capacity = rv.getCapacity();
            // A missing or empty capacity counts as zero bytes. The value is rewritten as a
            // display string, for example "1.5KB" for 1536; a non-numeric capacity throws
            // NumberFormatException.
            capacity = capacity == null || capacity.equals("") ? "0" : capacity;
            Map<String, Object> temp = getDataLengthDescription(Long.parseLong(capacity));
            rv.setCapacity(temp.get("size").toString() + temp.get("unit").toString());
            //=========转换采集时长==========
            if(Objects.nonNull(rv.getEnd_time()) && Objects.nonNull(rv.getTrigger_time())){
                // Whole seconds between trigger and end: a trigger at 10:00:00 and an end at
                // 10:01:30 give "90s". When either time is missing, the duration stays unset.
                long duration = (rv.getEnd_time().getTime() - rv.getTrigger_time().getTime())/1000;//秒级
                rv.setCollect_duration(duration+"s");
            }
        }
        return pageData;
    }

    /**
     * 按ID查询指定的某个资源
     *
     * @param resourceId 资源ID
     * @return 资源详细数据
     */
    public com.elrotec.extract.domain.resource.Resource selectResourceById(Long resourceId) {
        if (resourceId == null){
            throw new ServiceException("资源ID为空！");
        }
        com.elrotec.extract.domain.resource.Resource resource = new com.elrotec.extract.domain.resource.Resource();
        resource.setResourceBody(new ResourceBody().setId(resourceId));
        List<com.elrotec.extract.domain.resource.Resource> list = this.selectResourceList(resource);

        // No match returns null. Otherwise the first entry is used, and its column names fall back
        // to the raw source column wherever the alias is empty, replacing the alias-only name set
        // by fillColInfo.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        //  填充字段列表名
        list.get(0).getResourceCols().forEach(m -> m.setName(StringUtils.isNotEmpty(m.getAlias()) ? m.getAlias() : m.getCol()));
        return list.get(0);
    }

    /**
     * 按类别查询资源列表
     *
     * @param category 资源类别
     * @return 资源列表
     */
    public List<com.elrotec.extract.domain.resource.Resource> selectResourceByCategory(Long category) {
        if (category == null){
            throw new ServiceException("资源类别为空！");
        }
        com.elrotec.extract.domain.resource.Resource resource = new com.elrotec.extract.domain.resource.Resource();
        resource.setResourceBody(new ResourceBody().setCategory(category));
        // Returns null, not an empty list, when the category has no resources, passing on
        // selectResourceList's behaviour.
        return this.selectResourceList(resource);
    }

    /**
     * 保存或修改资源
     *
     * @param resource 资源对象
     * @return 保存结果
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String,Object> execSaveResource(com.elrotec.extract.domain.resource.Resource resource, boolean imp) {
        // The database writes share one transaction that rolls back on any exception.
        // Scheduler-side changes are not database writes, which is why cacheJob carries its own
        // rollback.
        preChecks(resource);

        final ResourceBody resBody = resource.getResourceBody();
        final ResourceData resData = resource.getResourceData();
        final List<ResourceFile> resFilesList = resource.getResourceFiles();
        // Null columns or a null dispatcher become empty ones. The dispatcher is stored back on
        // the resource because buildProcessTemplate later reads it through the resource.
        final List<ResourceCol> resColList = Optional.ofNullable(resource.getResourceCols()).orElse(new ArrayList<>());
        final ResourceDispatcher resDispatcher = Optional.ofNullable(resource.getResourceDispatcher()).orElse(new ResourceDispatcher());
        resource.setResourceDispatcher(resDispatcher);

        // 获取初始化数据源对象，区分dbid还是文件信息
        final DataSource dataSource = getDataSourceOrFileSource(resData.getDsId(), resFilesList);
        // Captured before saveRes, because saving a new resource assigns its body id and the check
        // would then report an edit.
        boolean isEdit = resource.getResourceBody().getId() != null;

        Assert.notNull(dataSource, "保存的数据源不能为空！");
        // The source must pass a connection test before anything is written.
        if(!checkDataSource(dataSource)) {
            throw new OdinServiceException("数据源连接失败！请检查数据源配置");
        }

        // 保存表结构实体信息,记录保存资源结果，包含任务id
        saveRes(resource, resBody, resData, resFilesList, resColList, resDispatcher, dataSource);

        // DDL运行
        if (isEdit) {
            // An edit keeps the existing cache table and its data, so the stored column names must
            // match the table exactly. A new resource gets its table dropped and created from the
            // column list and the data properties.
            validateCacheSchema(resBody.getCacheTable(), resColList);
        } else {
            createCacheSchema(resBody.getCacheTable(), resColList, resData.getExtraProps());
        }

        // Runs only after the rows and the table exist, since the DataX job writes into the cache
        // table and the process code is recorded on the saved dispatcher row.
        cacheJob(resource, resBody, resData, resColList, resDispatcher, dataSource);


        log.info("本次数据资源运行日志记录阶段完毕,resId={}", resBody.getId());
        // Map.of rejects null values, so a body without a name throws NullPointerException here
        // after all the work above. On this path result is 1.
        return Map.of("res_id", resBody.getId(), "res_name", resBody.getName(), "result", 1);
    }

    private void validateCacheSchema(String cacheTable, List<ResourceCol> resColList) {
        // Compares the engine table's column names with the resource's cache names as sets.
        // retainAll returns true when it removes something, so each assertion fails when one side
        // holds a name the other lacks. Table {a,b} against columns {a,b,c} passes the first check
        // and fails the second; order and duplicates are ignored.
        HashSet<String> tableCols = new HashSet<>(executor.getTableColInfo(cacheTable).stream().map(BaseColInfo::getCol).toList());
        HashSet<String> resCols = new HashSet<>(resColList.stream().map(ResourceCol::getColCache).toList());
        Assert.isTrue(!tableCols.retainAll(resCols), "列信息变动");
        Assert.isTrue(!resCols.retainAll(tableCols), "列信息变动");
    }

    private void cacheJob(com.elrotec.extract.domain.resource.Resource resource,
                          ResourceBody resBody, ResourceData resData,
                          List<ResourceCol> resColList,
                          ResourceDispatcher resDispatcher,
                          DataSource dataSource) {
        // The initial value only reaches dolphinRollback when makeScheduledJob itself throws.
        // Otherwise it is replaced by makeScheduledJob's result. Like that result, it is true when
        // the dispatcher has no process yet.
        boolean newJob = resDispatcher.tryGetProcCode().isEmpty();
        // A failure anywhere from building the process to saving the RUNNING status goes to
        // dolphinRollback. The cause is then wrapped in an OdinServiceException, so the
        // surrounding transaction also rolls back the saved rows.
        try {
            // 生成dolphin的调度任务
            newJob = makeScheduledJob(resource, resBody, resData, resColList, resDispatcher, dataSource);
            ExecTemplate execTemplate = new ExecTemplate().setProcessDefinitionCode(resDispatcher.getProcCode()).setRunMode(RunMode.RUN_MODE_PARALLEL.getValue());
            // Triggers one immediate run in parallel mode. A false reply is turned into an
            // exception so that it rolls back like any other failure.
            Assert.isTrue(dolphinService.execProcess(execTemplate), "触发执行失败");
            // 启动任务
            resBody.setStatus(StatusCodes.RUNNING.getValue());
            // 更新资源状态
            resMapper.updateResStatusById(resBody.getId(), resBody.getStatus());
        } catch (Exception e) {
            dolphinRollback(newJob, resDispatcher);
            throw new OdinServiceException(e);
        }
    }

    /**
     * Undoes scheduler changes after a failed save. A process created by this attempt is
     * force-deleted; for a pre-existing process, only its schedule is disabled, and only if its id
     * is known. Errors here are only logged, so the original exception is the one thrown.
     */
    private void dolphinRollback(boolean newJob, ResourceDispatcher resDispatcher) {
        try {
            if(newJob) dolphinService.forceDeleteProcess(resDispatcher.getProcCode());
            else resDispatcher.tryGetScheduleId().ifPresent(id -> dolphinService.alterSchedule(id, false));
        } catch (Exception e) {
            log.error("调度任务回滚失败!", e);
        }
    }

    /**
     * Checks the input shape before any lookup; Spring's Assert throws IllegalArgumentException
     * carrying the given message.
     */
    private static void preChecks(com.elrotec.extract.domain.resource.Resource resource) {
        // 检查是否空
        Assert.notNull(resource, "保存的资源对象为空！");
        // 校验资源主体空
        Assert.notNull(resource.getResourceBody(), "保存的资源主体数据为空！");
        // 检查表名情况; a blank name keeps the stored one on edit, or is made from the source
        Assert.isTrue(StringUtils.isBlank(resource.getResourceBody().getCacheTable()) || safeName.matcher(resource.getResourceBody().getCacheTable()).matches(), "请使用[A-z0-9_]作为表名, 且不少于3个字符");
        // 校验表名安全性
        checkTableName(resource.getResourceBody().getCacheTable());
        // 校验数据源配置空
        Assert.notNull(resource.getResourceData(), "保存的数据源配置不存在！");
    }

    /**
     * 保存资源
     *
     * @param resource
     * @param resBody
     * @param resData
     * @param resFilesList
     * @param resColList
     * @param resDispatcher
     * @param dataSource
     */
    private void saveRes(com.elrotec.extract.domain.resource.Resource resource,
                         ResourceBody resBody,
                         ResourceData resData,
                         List<ResourceFile> resFilesList,
                         List<ResourceCol> resColList,
                         ResourceDispatcher resDispatcher,
                         DataSource dataSource
    ) {
        // id 非dolphin的 id
        // 尝试获取调度任务的id
        // 资源主体管理
        String jobId = makeResBody(resource, resBody, resData, resDispatcher, null, dataSource);
        // The body is written after makeResBody has filled its id, cache table and status, and
        // before the dependent rows that reference that id. makeResBody was given a null job id,
        // which only the edit path replaces with the dispatcher's stored one.
        resMapper.saveResourceBody(resBody);

        // id字段非null
        // 保存资源字段信息，保存失败则资源状态置为失败
        trySaveCols(resource, resBody, resData, resFilesList, resColList, resDispatcher, jobId);

        log.info("保存资源主体完成...");
    }

    /**
     * 重建资源缓存表并触发调度任务
     *
     * @param resId 资源ID
     */
    public void execReloadRes(Long resId) {
        // Reads through the proxy. A resource whose origin type is not "0" is refused, since only
        // extraction resources have a DataX process to rerun.
        final com.elrotec.extract.domain.resource.Resource resource = self.selectResourceById(resId);
        if(!resource.getResourceBody().getOriginType().equals("0"))
            throw new OdinServiceException("非抽取资源无法重建");
        ResourceBody resBody = resource.getResourceBody();
        // Drops and recreates the cache table, so all cached rows are gone before the process
        // refills them.
        createCacheSchema(resBody.getCacheTable(), resource.getResourceCols(), resource.getResourceData().getExtraProps());
        resBody.setStatus(StatusCodes.CREATED.getValue());
        final ExecTemplate template = new ExecTemplate();
        // The stored process code is required. Without it, an OdinServiceException is thrown after
        // the table has already been recreated.
        template.setProcessDefinitionCode(resource.getResourceDispatcher().tryGetProcCode().orElseThrow(() -> new OdinServiceException("调度任务缺失")));
        dolphinService.execProcess(template);
    }

    /**
     * Rebuild on the existing source. It checks the dispatcher settings, probes the source
     * connection, records a first-type change, checks the stored columns against the source
     * columns, marks the body NORMAL and then reruns through execReloadRes. Every refusal raises
     * an OdinServiceException, and only a failed connection probe also saves status FAIL.
     */
    public Map<String, String> resRebuildById(Long id, String first_type, String account) {
        if (id == null) {
            throw new OdinServiceException("要重建的资源ID为空!");
        }
        if (account != null && !account.equals("")) {
            log.info("resource", "resRebuildById", id, "用户：" + account + "，重建资源。", account);
        }
        Map<String, String> ret = Maps.newHashMap();
        String msg = "重建资源[" + id + "]成功！";
        ret.put("result", "1");
        ret.put("msg", msg);
        //根据ID获取资源
        com.elrotec.extract.domain.resource.Resource resource = selectResourceById(id);
        if (resource == null) {
            log.error("resource", "resRebuildById", id, String.format("没有ID为[" + id + "]的资源！"));
            throw new OdinServiceException("没有ID为[" + id + "]的资源！");
        }
        // Needs a body, a data configuration and a non-empty column list; otherwise the final else
        // rejects the request.
        if (resource.getResourceBody() != null && resource.getResourceData() != null && resource.getResourceCols() != null && !resource.getResourceCols().isEmpty()) {
            //校验定时避免下次更新失败
            ResourceBody resBody = resource.getResourceBody();
            String connectType = resBody.getConnectType();
            if (connectType == null || connectType.equals("")) {
                log.error("resource", "resRebuildById", id, "重建资源失败，[资源数据抽取方式]为空！");
                throw new OdinServiceException("重建资源失败，[资源数据抽取方式]为空！");
            }
            // Connect types "1", "2" and "3" get a schedule in makeScheduledJob, so they need a
            // crontab. For any other non-blank type a blank crontab is accepted.
            if ((resBody.getConnectType().equals("1") || resBody.getConnectType().equals("2") || resBody.getConnectType().equals("3"))
                    && (resource.getResourceDispatcher() == null || StringUtils.isBlank(resource.getResourceDispatcher().getCrontab()))) {
                log.error("resource", "resRebuildById", resBody.getId(), "重建资源失败，[资源数据抽取方式]需进行任务抽取，但任务信息不完整！");
                throw new OdinServiceException("重建资源失败，[资源数据抽取方式]需进行任务抽取，但任务信息不完整，请联系管理员处理！");
            }
            //初始化尝试连接资源对象连接数据源
            ResourceData resData = resource.getResourceData();

            boolean dsStatus = true;
            // File resources (origin "1") skip the probe. The connection is opened only to prove
            // reachability and is closed at once. A null data source still reaches the plugin
            // lookup, and any exception there counts as a failed probe.
            if (!resBody.getOriginType().equals("1")) {
                try {
                    DataSource datasource = getDataSourceOrFileSource(resData.getDsId(), resource.getResourceFiles());
                    if (datasource == null) {
                        dsStatus = false;
                        log.error("resource", "resRebuildById", resBody.getId(), "重建资源失败，数据源[" + resData.getDsId() + "]信息异常！");
                    }
                    Connection conn = DataSourcePluginEnum.getPluginInstance(datasource).getConnection();
                    if (conn == null) {
                        dsStatus = false;
                        log.error("resource", "resRebuildById", resBody.getId(), "重建资源失败，数据源[" + resData.getDsId() + "]连接异常！");
                    } else {
                        conn.close();
                    }
                } catch (Exception e) {
                    dsStatus = false;
                    log.error("resourceresRebuildById" + resBody.getId() + "重建资源失败，数据源[" + resData.getDsId() + "]异常！", e);
                }
            }
            if (!dsStatus) {
                resMapper.updateResStatusById(id, StatusCodes.FAIL.getValue());
                throw new OdinServiceException("重建资源失败，数据源[" + resData.getDsId() + "]异常！");
            }
            //更新first_type
            // 如果传过来的是空
            if (first_type == null || first_type.equals("")) {
                resBody.setChangeFirst("0");
                first_type = "0";
            }
            // 如果资源主体是null
            if (StringUtils.isBlank(resBody.getFirstType())) {
                resBody.setFirstType("0");
            }
            // 如果传入的和资源主体相等
            if (first_type.equals(resBody.getFirstType())) {
                resBody.setChangeFirst("0");
            } else {
                //如果传入的和资源主体不相等，则设置为1
                resBody.setChangeFirst("1");
            }
            // By here, a blank argument and a blank stored value have both become "0", and
            // changeFirst is "1" only when they differ. Argument "1" against stored "0" gives
            // changeFirst "1" and stores first type "1".
            resBody.setFirstType(first_type);
            //=====================
            //根据抽取类型处理
            String originType = resBody.getOriginType();
            if (originType == null || originType.equals("")) {
                log.error("resource", "resRebuildById", id, "重建资源失败，[资源数据来源]为空！");
                throw new OdinServiceException("[资源数据来源]为空！");
            }
            //=======校验资源结构与源数据结构是否一致==========
            if (originType.equals("1")) {
                //2、如果是文件，则文件信息不能为空，且文件中的列信息应该都有ds_col
                List<ResourceFile> fileList = resource.getResourceFiles();
                //文件列表
                if (fileList == null || fileList.isEmpty()) {
                    log.error("resource", "resRebuildById", id, "重建资源失败，资源数据来源为[文件导入]，但未查询到文件列表！");
                    throw new OdinServiceException("资源数据来源为[文件导入]，但未查询到文件列表，请联系管理员处理！");
                }
                // Every file must carry column mappings; a single file without them is enough to
                // refuse the rebuild.
                boolean f = true;
                for (ResourceFile file : fileList) {
                    if (file.getColMappingList() == null || file.getColMappingList().isEmpty()) {
                        f = false;
                        break;
                    }
                }
                if (!f) {
                    log.error("resource", "resRebuildById", id, "重建资源失败，资源数据来源的文件，未查询到[列对应关系]！");
                    throw new OdinServiceException("资源数据来源的文件，未查询到[列对应关系]，请联系管理员处理！");
                }
            } else if (originType.equals("2")) {   //模型下放
                log.error("resource", "resRebuildById", id, "重建资源失败，资源数据来源为[模型下放]，目前不支持此类来源！");
                throw new OdinServiceException("资源数据来源为[模型下放]，目前不支持此类来源！");
            }
            //=========================
            if (originType.equals("0") || originType.equals("1")) {
                // Opens the same source as the probe above; for files this is the first stored
                // file.
                DataSource datasource = getDataSourceOrFileSource(resData.getDsId(), resource.getResourceFiles());
                DataSourcePlugin plugin = DataSourcePluginEnum.getPluginInstance(datasource);
                List<ColInfo> dsList = null;
                if (originType.equals("0")) { //2、关系表
                    // Objects of type "sql" are described from the stored query text, all others
                    // from the table name.
                    if (resData.getObjType() != null && resData.getObjType().equals("sql")) {
                        // SQL字段查询
                        dsList = plugin.showColsInfo(resData.getSqlstr(), true);
                    } else {
                        // 库表字段查询
                        dsList = plugin.showColsInfo(resData.getTableName(), false);
                    }
                } else { // 文件的列应该都有ds_col
                    // File sources use the single-argument column lookup by table name, which for
                    // imported files holds the sheet name.
                    dsList = plugin.showColsInfo(resData.getTableName());
                }

                // 源数据列转换
                dsList = dsList == null ? Lists.newArrayList() : dsList;
                // Builds comparable fingerprints. Each source column, and each active (status "1")
                // resource column, is serialised to JSON with upper-cased name and type, plus
                // length and decimal digits for DECIMAL, NUMBER and DOUBLE. Matching is by whole
                // string, so a type change, or a changed length on a decimal column, fails the
                // check.
                List<String> dsCols = Lists.newArrayList();
                dsList.stream().forEach(ci -> {
                    ResourceCol rc = new ResourceCol();
                    rc.setCol(ci.getCol().toUpperCase());
                    rc.setType(ci.getType().toUpperCase());
                    if (ci.getType().equalsIgnoreCase("DECIMAL")
                            || ci.getType().equalsIgnoreCase("NUMBER")
                            || ci.getType().equalsIgnoreCase("DOUBLE")) {
                        rc.setLength(String.valueOf(ci.getLength()).equals("") ? "0" : String.valueOf(ci.getLength()));
                        rc.setDecimalDigits(String.valueOf(ci.getDecimalDigits()).equals("") ? "0" : String.valueOf(ci.getDecimalDigits()));
                    }

                    dsCols.add(JSON.toJSONString(rc));
                });


                List<ResourceCol> resList = resource.getResourceCols();
                resList = resList == null ? Lists.newArrayList() : resList;
                List<String> resCols = Lists.newArrayList();

                resList.forEach(c -> {
                    ResourceCol rc = new ResourceCol();
                    if (c.getStatus() != null && c.getStatus().equals("1")) {
                        //加工方式更名
                        ProcessEntity proc = new ProcessEntity();
                        proc.setColId(c.getId());
                        List<ProcessEntity> procList = resMapper.selectResourceProcList(proc);
                        if (procList != null && procList.size() > 0) {
                            for (ProcessEntity pros : procList) {
                                // A processor bound to a different column name makes the lambda
                                // return early. The column is then left out of resCols altogether
                                // and is not compared.
                                if (!pros.getProcessCol().equals(c.getCol())) {
                                    return;
                                }
                                Processor.ProcessEnum procEnum = Processor.ProcessEnum.match(pros.getProcessName(), null);
                                if (procEnum != null) {
                                    pros.setProcessAliasName(procEnum.getName());
                                }
                            }
                        }
                        rc.setCol(c.getCol().toUpperCase());
                        rc.setType(c.getType().toUpperCase());
                        if (c.getType().equalsIgnoreCase("DECIMAL")
                                || c.getType().equalsIgnoreCase("NUMBER")
                                || c.getType().equalsIgnoreCase("DOUBLE")) {
                            rc.setLength(String.valueOf(c.getLength()).equals("") ? "0" : String.valueOf(c.getLength()));
                            rc.setDecimalDigits(String.valueOf(c.getDecimalDigits()).equals("") ? "0" : String.valueOf(c.getDecimalDigits()));
                        }

                        resCols.add(JSON.toJSONString(rc));
                    }
                });

                // 语义验证，校验资源列存在性
                String s = equalList(resCols, dsCols);
                // Only containment is checked, so the source may hold extra columns; see
                // equalList.
                if (!s.equalsIgnoreCase("OK")) {
                    log.error("resource", "resRebuildById", id, "重建资源失败，资源与源数据的结构不符：" + s);
                    throw new OdinServiceException("重建资源失败，资源与源数据的结构不符：" + s + "请联系管理员查看后台日志！");
                }
            }

            //===================
            //重建验证没有异常后，更新资源实体（状态。首次日期）
            try {
                // The update object carries only the id, status NORMAL and, when it changed, the
                // new first type.
                ResourceBody newResBody = new ResourceBody().setId(resBody.getId());
                newResBody.setStatus(StatusCodes.NORMAL.getValue());
                if (resBody.getChangeFirst().equals("1")) {
                    newResBody.setFirstType(first_type);
                }
                resMapper.updateResourceBody(newResBody);
            } catch (Exception e) {
                log.error("resourceresRebuildById" + resBody.getId() + "重建资源失败，更新资源[存储类型]失败！");
                throw new OdinServiceException("重建资源失败，更新资源[存储类型]失败，请联系管理员查看后台日志！");
            }
            //===================
            //重建
            try {
                // Goes through the proxy. The map prepared at the start is returned only when the
                // rerun succeeds, and any rerun error becomes a generic OdinServiceException.
                self.execReloadRes(resource.getResourceBody().getId());
                return ret;
            } catch (Exception sjErr) {
                log.error("resourceresRebuildById" + resBody.getId() + "资源重建失败" + sjErr);
                throw new OdinServiceException("资源重建失败，请联系管理员查看后台日志！");
            }
        } else {
            log.error("resource", "resRebuildById", id, "重建资源失败，资源信息不完整，没有[资源结构]信息！");
            throw new OdinServiceException("资源信息不完整，没有[资源结构]信息！");
        }
    }

    /**
     * 通过数据源信息重建资源
     *
     * @param resId, originType, dsId, table, first_type, account
     * @return 资源详情
     */
    public Map<String, String> resRebuildByDataSource(Long resId, String originType, Long dsId, TableInfo table, String first_type, String account) {
        // Rebuild after switching source. It builds a resource from the new source with
        // resourceTrans.initResource, checks the stored resource and the new connection, and
        // repoints the data configuration. It then marks which stored columns still exist in the
        // new source, saves all of this and reruns through execReloadRes.
        if (resId == null) {
            throw new OdinServiceException("要重建的资源ID为空!");
        }
        log.info("resource resRebuildByDataSource " + resId + " 用户：" + account + "，根据切换的新数据源重建资源。");

        Map<String, String> ret = Maps.newHashMap();
        String msg = "重建资源[" + resId + "]成功！";
        ret.put("result", "1");
        ret.put("msg", msg);

        com.elrotec.extract.domain.resource.Resource fromResource = null;
        com.elrotec.extract.domain.resource.Resource toResource = null;
        ArrayList<ResourceCol> tempResourceCols = new ArrayList<>();

        //============================================
        //根据更换的信息构建资源给重建提供数据
        fromResource = resourceTrans.initResource(originType, dsId, table);

        //============================================
        //根据ID获取目标资源
        toResource = selectResourceById(resId);

        // Either side missing is reported as the stored id not existing. After this, a resource
        // whose last save failed is refused, since it must be edited rather than rebuilt.
        if (fromResource == null || toResource == null) {
            log.error("resource resRebuildById " + resId + "没有ID为[" + resId + "]的资源！");
            throw new OdinServiceException("没有ID为[" + resId + "]的资源！");
        }
        //根据不同状态做处理
        if (toResource.getResourceBody().getStatus().equals(StatusCodes.FAIL.getValue())) {
            log.error("resource resRebuildByDataSource " + resId + "重建资源失败，该资源建立异常，请重新编辑资源！");
            throw new OdinServiceException("重建资源失败，该资源建立异常，请重新编辑资源！");
        }

        //校验定时避免下次更新失败
        String connectType = toResource.getResourceBody().getConnectType();
        if (connectType == null || connectType.equals("")) {
            log.error("resource resRebuildByDataSource " + resId + "重建资源失败，[资源数据抽取方式]为空！");
            throw new OdinServiceException("重建资源失败，[资源数据抽取方式]为空！");
        }
        if ((toResource.getResourceBody().getConnectType().equals("1")
                || toResource.getResourceBody().getConnectType().equals("2")
                || toResource.getResourceBody().getConnectType().equals("3"))
                && (toResource.getResourceDispatcher() == null || StringUtils.isBlank(toResource.getResourceDispatcher().getCrontab()))) {
            log.error("resource resRebuildByDataSource " + toResource.getResourceBody().getId() + " 重建资源失败，[资源数据抽取方式]需进行任务抽取，但任务信息不完整！");
            throw new OdinServiceException("重建资源失败，[资源数据抽取方式]需进行任务抽取，但任务信息不完整！");
        }
        //初始化尝试连接资源对象连接数据源
        boolean dsStatus = true;
        // The probe tests the new dsId; file sources skip it.
        if (!originType.equals("1")) {
            try {
                DataSource datasource = getDataSourceOrFileSource(dsId, toResource.getResourceFiles());
                if (datasource == null) {
                    dsStatus = false;
                    log.error("resource resRebuildByDataSource " + toResource.getResourceBody().getId() + " 重建资源失败，重建时切换的数据源[" + dsId + "]信息异常！");
                }
                Connection conn = DataSourcePluginEnum.getPluginInstance(datasource).getConnection();
                if (conn == null) {
                    dsStatus = false;
                    log.error("resource resRebuildByDataSource " + toResource.getResourceBody().getId() + " 重建资源失败，重建时切换的数据源[" + dsId + "]连接异常]！");
                } else {
                    conn.close();
                }
            } catch (Exception e) {
                dsStatus = false;
                log.error("重建资源失败，重建时切换的数据源[" + dsId + "]异常！", e);
            }
        }
        if (!dsStatus) {
            throw new OdinServiceException("重建资源失败，重建时切换的数据源[" + dsId + "]异常！");
        }
        //更新first_type
        ResourceBody resBody = toResource.getResourceBody();
        // 如果传过来的是空
        if (first_type == null || first_type.equals("")) {
            first_type = "0";
        }
        // 如果资源主体是null
        if (resBody.getFirstType() == null || resBody.getFirstType().equals("")) {
            resBody.setFirstType("0");
        }
        // 如果传入的和资源主体相等
        if (first_type.equals(resBody.getFirstType())) {
            resBody.setChangeFirst("0");
        } else {
            //如果传入的和资源主体不相等，则设置为1
            resBody.setChangeFirst("1");
        }
        resBody.setFirstType(first_type);
        //=====================
        //修改当前资源的data中的模型表名称和切换后的数据源
        if (table.getObjType() != null && table.getObjType().equals("sql")) {
            toResource.getResourceData().setSqlstr(table.getTableName());
            toResource.getResourceData().setObjType("sql");
        } else {
            toResource.getResourceData().setTableName(table.getTableName());
        }
        // For a query source, the new text arrives in table.getTableName() and is stored as sqlstr
        // with objType "sql". Otherwise it becomes the table name and sqlstr is left as stored.
        // Either way the data now points at dsId and the body takes the new origin type.
        toResource.getResourceData().setDsId(dsId);
        //修改当前资源body中的抽取方式
        toResource.getResourceBody().setOriginType(originType);
        //如果切换的数据源是本地文件，则设置当前的文件列表
        if (originType.equals("1")) {
            // Files switch to those of the new source; for other origins the stored files stay
            // attached.
            toResource.setResourceFiles(fromResource.getResourceFiles());
        }
        //================
        //获取两个资源的字段列表
        if (fromResource.getResourceBody() == null || fromResource.getResourceData() == null || fromResource.getResourceCols() == null || fromResource.getResourceCols().isEmpty()) {
            log.error("resource resRebuildByDataSource " + resId + "重建资源失败，源资源信息不完整，没有[资源结构]信息！");
            throw new OdinServiceException("重建资源失败，源资源信息不完整，没有[资源结构]信息！");
        }
        if (toResource.getResourceBody() == null || toResource.getResourceData() == null || toResource.getResourceCols() == null || toResource.getResourceCols().isEmpty()) {
            log.error("resource resRebuildByDataSource" + resId + "重建资源失败，目标资源信息不完整，没有[资源结构]信息！");
            throw new OdinServiceException("重建资源失败，目标资源信息不完整，没有[资源结构]信息！");
        }
        //针对每个col进行比较：关系表比较列名、长度和类型，文件只比较列名
        for (ResourceCol c : toResource.getResourceCols()) {
            String colString = c.getCol();
            String lengthString = c.getLength();
            String typeString = c.getType();
            // Each stored column is reset to inactive and reactivated when the new source has a
            // match: name, length and type for origin "0", name only for origin "1". Any other
            // origin matches nothing and is refused below. Unmatched columns are saved with status
            // "0" rather than removed, and at least one match is required.
            c.setStatus("0");
            for (ResourceCol f : fromResource.getResourceCols()) {
                String colStringF = f.getCol();
                String lengthStringF = f.getLength();
                String typeStringF = f.getType();
                if (originType.equals("0")) {
                    if (colString.equals(colStringF) && lengthString.equals(lengthStringF) && typeString.equals(typeStringF)) {
                        tempResourceCols.add(c);
                        c.setStatus("1");
                    }
                } else if (originType.equals("1") && colString.equals(colStringF)) {
                    tempResourceCols.add(c);
                    c.setStatus("1");
                }
            }
        }
        //比较替换的数据中有字段与目标资源的字段一致时，才可继续执行替换操作
        if (tempResourceCols.isEmpty()) {
            log.error("resource resRebuildByDataSource " + resId + "重建资源失败，资源与源数据的结构不符！");
            throw new OdinServiceException("替换的数据列信息应该与资源的原始列信息一致，才可继续执行替换操作");
        }

        //===================
        //重建验证没有异常后，更新资源实体（状态。首次日期）
        try {
            ResourceBody newResBody = new ResourceBody().setId(resBody.getId());
            newResBody.setStatus(StatusCodes.NORMAL.getValue());
            if (resBody.getChangeFirst().equals("1")) {
                newResBody.setFirstType(first_type);
            }
            resMapper.updateResourceBody(newResBody);
            resMapper.saveResourceCol(toResource.getResourceCols());
            resMapper.saveResourceData(toResource.getResourceData());
            // 更新文件
            if (originType.equals("1")) {
                // File mappings are rebuilt from scratch: the old file and mapping rows are
                // deleted, one template mapping is made per stored column, and each new file gets
                // its own copies with fresh ids and its own file_id.
                resMapper.deleteResourceFile(resId);
                resMapper.deleteResourceFileCol(resId);
                List<ResourceCol> resourceCols = toResource.getResourceCols();

                // The template rows carry no file_id and are never saved themselves.
                List<ResourceFileCol> resourceFileColsBase = Lists.newArrayList();
                for (ResourceCol resourceCol : resourceCols) {
                    ResourceFileCol fileCol = new ResourceFileCol();
                    fileCol.setId(IdUtil.getIdLong());
                    fileCol.setRes_id(resId);
                    fileCol.setCol(resourceCol.getCol());
                    fileCol.setRes_col_id(resourceCol.getId());
                    fileCol.setRes_col_name(resourceCol.getColCache());

                    resourceFileColsBase.add(fileCol);
                }
                List<ResourceFile> fileList = Lists.newArrayList();
                List<ResourceFileCol> resourceFileCols = Lists.newArrayList();
                // 资源文件列表都是空的需要set进去
                List<ResourceFile> resourceFiles = fromResource.getResourceFiles();
                resourceFiles.forEach(e -> {
                    e.setRes_id(resId);
                    e.setId(IdUtil.getIdLong());
                    List<ResourceFileCol> rfc = Lists.newArrayList();
                    // each file gets its own copies of the mapping rows
                    resourceFileColsBase.forEach(e1 -> rfc.add(new ResourceFileCol().setId(IdUtil.getIdLong()).setRes_id(resId)
                            .setCol(e1.getCol()).setRes_col_id(e1.getRes_col_id()).setRes_col_name(e1.getRes_col_name()).setFile_id(e.getFile_id())));
                    e.setColMappingList(rfc);
                    fileList.add(e);
                    resourceFileCols.addAll(rfc);
                });

                if (!resourceFileCols.isEmpty()) {
                    resMapper.saveResourceFileCol(resourceFileCols);
                }

                // 更新文件列表
                if (!fileList.isEmpty()) {
                    resMapper.saveResourceFile(fileList);
                }

            }
        } catch (Exception e) {
            log.error(String.format("重建资源[%s]失败，更新新数据源信息失败！", resId), e);
            throw new OdinServiceException("重建资源失败，更新新数据源信息失败：" + e.getMessage());
        }
        //===================
        //重建
        try {
            // Reruns through the proxy once the database updates above have been made.
            self.execReloadRes(resId);
            log.info("resource resRebuildByDataSource " + resId + "资源重建成功。");
            return ret;
        } catch (Exception sjErr) {
            log.error("资源重建失败！", sjErr);
            throw new OdinServiceException("资源重建失败，请联系管理员查看后台日志！");
        }
    }

    /**
     * 判断资源的列是否都能在源数据的列中找到
     *
     * @param resCols 资源列
     * @param dsCols  源数据列
     * @return "OK"表示一致，否则为不一致的原因
     */
    private String equalList(List<String> resCols, List<String> dsCols) {

        log.info("根据资源ID重建资源时验证资源的列和源数据的列：");
        log.info("资源列：" + resCols);
        log.info("源数据列：" + dsCols);
        // A resource with more columns than the source fails at once. Otherwise each resource
        // fingerprint must appear among the source fingerprints, ignoring order and duplicates.
        // Resource [A,B] against source [A,B,C] returns "OK", while [A,D] against it returns the
        // not-found message.
        if (resCols == null || dsCols == null) {
            return "资源或源数据的列为空！";
        } else if (resCols.size() > dsCols.size()) {
            return "资源和源数据的列数目不符！";
        }
        /**
         * 如果资源的列在源数据的列不存在，则提示；
         *  不校验列顺序
         */

        HashSet<String> allSet = new HashSet<>(dsCols);
        if (!allSet.containsAll(resCols)) {
            return "资源的列在源数据里未找到对应列！";
        }

        return "OK";
    }

    /**
     * 根据表名和列信息创建资源缓存表结构
     * @param tableName
     * @param cols
     * @param props
     */
    public void createCacheSchema(String tableName, List<ResourceCol> cols, Map<String, ?> props) {
        // An empty column list fails before any DDL, leaving the existing table untouched.
        Assert.notEmpty(cols, "资源列数量不能为空");
        // The existing table is dropped first, so this call also serves as a reset and discards
        // cached rows.
        try {
            // 删除资源表结构
            bigDataEngineExecutor.dropTable(tableName);
            // Besides these columns, the table definition adds a generated timestamp column named
            // __ts.
            List<ColInfo> colInfoList = cols.stream().map(this::buildColInfo).toList();
            // 创建新建资源表
            bigDataEngineExecutor.createTable(TableParam.builder()
                    .cols(colInfoList)
                    .generate("__ts", GeneratedColTypes.TIMESTAMP)
                    .setProps(props)
                    .tableName(tableName)
                    .build()
            );
        } catch (Exception e) {
            // On failure the half-made table is dropped again and the error is reduced to one
            // type. An OdinServiceException passes through; a cause that is an
            // OdinServiceException or SQLException is wrapped; anything else becomes a generic
            // message.
            log.error("创建表结构失败{}", tableName, e);
            dropIgnoreError(tableName);
            if(e instanceof OdinServiceException) throw e;
            else {
                Optional<Throwable> cause = Optional.ofNullable(e.getCause());
                if(cause.filter(ex -> ex instanceof OdinServiceException || ex instanceof SQLException).isPresent()){
                    throw new OdinServiceException(cause.get());
                } else {
                    throw new OdinServiceException("系统异常, 建表失败！");
                }
            }

        }
    }

    /**
     * Drop used during cleanup that only logs its own failure, so a cleanup error cannot replace
     * the error being handled.
     */
    void dropIgnoreError(String tableName) {
        try {
            bigDataEngineExecutor.dropTable(tableName);
        } catch (Exception e) {
            log.error("drop table error",e);
        }
    }

    /**
     * Maps a resource column to an engine column: the cache name is the physical name, the
     * converted type is the engine type, and the source name goes into aliasId. pk is true for
     * "true" or "1" in any case, every column is nullable, and a null sort falls back to 1; a
     * blank sort string would make parseInt throw.
     */
    private ColInfo buildColInfo(ResourceCol resCol) {
        return ColInfo.builder()
                .id(resCol.getId())
                .col(resCol.getColCache())
                .type(resCol.getChangeType())
                .alias(resCol.getAlias())
                .aliasId(resCol.getCol())
                .length(resCol.getIntLength())
                .decimalDigits(resCol.getIntDecimalDigits())
                .pk(StringUtils.equalsAnyIgnoreCase(resCol.getPk(),"true", "1"))
                .nullable(true)
                .idx(resCol.getIdx())
                .sort(Integer.parseInt(Optional.ofNullable(resCol.getSort()).orElse("1")))
                .extra(resCol.getExtra())
                .build();
    }

    /**
     * 重建时停用原调度任务
     * @param dispatcher 调度任务
     * @return 是否存在原调度任务并已停用
     */
    private boolean stopOldJob(ResourceDispatcher dispatcher) {
        // Returns false when the dispatcher has no process, so the caller creates one. Otherwise
        // the process is disabled and all of its instances are stopped before the caller edits it.
        final Optional<Long> optional = dispatcher.tryGetProcCode();
        if (optional.isEmpty()) return false;
        final long procCode = optional.get();
        dolphinService.alterProcess(procCode, false);
        dolphinService.modAllProcessInstanceByCode(procCode, ProcessInstanceOP.STOP);
        return true;
    }
    /**
     * 调度任务生成
     * @param resource
     * @param resBody
     * @param resData
     * @param resColList
     * @param resDispatcher
     * @param dataSource
     * @return 是否新建了调度任务
     */
    private boolean makeScheduledJob(com.elrotec.extract.domain.resource.Resource resource,
                                     ResourceBody resBody,
                                     ResourceData resData,
                                     List<ResourceCol> resColList,
                                     ResourceDispatcher resDispatcher,
                                     DataSource dataSource) {
        // Stopping first halts any running instances before the definition is replaced. For an
        // existing process, its old schedule is deleted before the edit, and a new schedule is
        // made further down.
        boolean oldJob = stopOldJob(resDispatcher);
        ProcessTemplate processTemplate = buildProcessTemplate(resource, resBody, resData, resColList, dataSource);
        Optional<Long> procCode = resDispatcher.tryGetProcCode();
        Optional<Long> optionalSchedule = resDispatcher.tryGetScheduleId();

        if (oldJob) {
            optionalSchedule.ifPresent(scheduleId -> dolphinService.deleteSchedule(scheduleId));
            dolphinService.editProcess(procCode.orElseThrow(), processTemplate);
        } else {
            procCode = Optional.of(dolphinService.addProcess(processTemplate));
        }

        // The process code is kept on the dispatcher object for later steps, such as triggering in
        // cacheJob and rollback, and is written to the dispatcher row by its id.
        resDispatcher.setProcCode(procCode.orElseThrow());
        resMapper.updateProcCode(resDispatcher.getId(), procCode.orElseThrow());

        dolphinService.alterProcess(procCode.orElseThrow(), true);
        // Connect type 0 gets no schedule and runs only when triggered. Other types get a fresh
        // schedule built from the crontab, which is then enabled.
        if (resBody.getIntConnectType() != 0) {
            Schedule schedule = buildSchedule(resDispatcher, procCode.orElseThrow());
            resDispatcher.setScheduleId(schedule.getId());
            dolphinService.alterSchedule(schedule.getId(), true);
        }
        // True only when the process was added here, which tells dolphinRollback to delete it
        // rather than disable a schedule.
        return !oldJob;
    }

    private Schedule buildSchedule(ResourceDispatcher resDispatcher, Long procCode) {
        // A blank crontab is rejected before the scheduler is called. The new schedule id is
        // persisted on the dispatcher row.
        if(StringUtils.isBlank(resDispatcher.getCrontab())) {
            throw new OdinServiceException("定时错误");
        }
        ScheduleTemplate.ScheduleCron scheduleCron = new ScheduleTemplate.ScheduleCron(resDispatcher.getCrontab());
        ScheduleTemplate scheduleTemplate = new ScheduleTemplate();
        scheduleTemplate.setSchedule(scheduleCron);
        scheduleTemplate.setProcessDefinitionCode(procCode);
        Schedule schedule = dolphinService.makeSchedule(scheduleTemplate);
        resMapper.updateScheduleId(resDispatcher.getId(), schedule.getId());
        return schedule;
    }

    private ProcessTemplate buildProcessTemplate(com.elrotec.extract.domain.resource.Resource resource,
                                                 ResourceBody resBody,
                                                 ResourceData resData,
                                                 List<ResourceCol> resColList,
                                                 DataSource dataSource) {
        // Assembles the process: one DataX task, or, for connect types above 1 with a known
        // addition column, a lookup task followed by the DataX task.
        ProcessTemplate processTemplate = new ProcessTemplate();
        SupportedDataSource support = dataSourceService.getDataSourceSupport(dataSource.getConnector(), dataSource.getSourceName());
        TaskTemplate taskTemplate = getTaskTemplate(resBody, resData, resColList, dataSource, support, resource);
        // Named from CallbackHandler.prefix, the body name, an underscore and the id, so resource
        // 42 named orders gets the prefix followed by "orders_42".
        processTemplate.setName(CallbackHandler.prefix + resBody.getName() + "_" + resBody.getId());
        // The dispatcher's addition column holds a cache column name, because updateColInfo
        // converts it, so it is matched against getColCache.
        Optional<ResourceCol> addCol = resColList.stream().filter(col -> col.getColCache().equals(resource.getResourceDispatcher().getAdditionCol())).findFirst();
        if (resBody.getIntConnectType() > 1) {
            processTemplate.setTaskDefinitionJson(getDataXAppendingWrap(taskTemplate, addCol, resBody.getCacheTable(), support));
        } else {
            processTemplate.setTaskDefinitionJson(Collections.singletonList(taskTemplate));
        }
        processTemplate.setExecutionType(BlockingStrat.SERIAL_DISCARD.getValue());
        return processTemplate;
    }

    /**
     * Turns a DataX job into an incremental pair. The reader query is wrapped as SELECT * FROM
     * (query) x WHERE followed by the source's typed comparison of the addition column against
     * "${__ADDITIONAL_VAL__}" with ">". A preceding SQL task reads the cache table's current
     * maximum of that column, or a type default when the table is empty, and exports it as the
     * output parameter of that name. Without an addition column, the job is returned unchanged.
     */
    private List<TaskTemplate> getDataXAppendingWrap(TaskTemplate dataXJob, Optional<ResourceCol> addCol, String cacheTable, SupportedDataSource support) {
        if(addCol.isEmpty()) return Collections.singletonList(dataXJob);
        List<TaskTemplate> flow = new ArrayList<>(2);
        DataXParam taskParams = dataXJob.getTaskParams(DataXParam.class);
        JSONObject json = JSON.parseObject(taskParams.getJson());
        String sql = JSONUtil.getAt(json, DataXConstants.READER_QUERY_SQL).toString();
        BigDataEngineConst.CommonType type = getCommonType(addCol.get().getType());
        ST compare = new ST(support.getTypedCompareWrap());
        compare.add("left", SQLUtil.prepRef(addCol.get().getCol(), support.getRefChar()));
        compare.add("type", type.toString());
        compare.add("symbol", ">");
        compare.add("right", SQLUtil.prepStr("${__ADDITIONAL_VAL__}", support.getStrChar()));
        sql = "SELECT * FROM (\n" + sql + "\n) x WHERE " + compare.render();
        JSONUtil.putAt(json, DataXConstants.READER_QUERY_SQL, sql);
        taskParams.setJson(json.toJSONString());
        // The lookup runs against the "odin_data" connection and reads the cache column name from
        // the cache table; it is placed before the DataX task in the flow.
        TaskTemplate preLookup= TaskTemplate.getSQL("odin_data");
        preLookup.getTaskParams(SQLParam.class)
                .setIsQuery(true)
                .setSql("SELECT IFNULL(MAX(" + executor.wrapKeyWord(addCol.get().getColCache()) + ")," + executor.wrapString(makeDefaultByType(type)) + ")"
                        + " AS " + executor.wrapKeyWord("__ADDITIONAL_VAL__") + " FROM " + executor.wrapKeyWord(cacheTable))
                .setLocalParams(Collections.singletonList(new DolphinParam().setProp("__ADDITIONAL_VAL__").setOutput()));
        flow.add(preLookup);
        flow.add(dataXJob);
        return flow;
    }

    /**
     * Lower bounds used when the cache table is empty, so that the first incremental run takes
     * every row. INTEGER gives "-2147483648" and the date types give the epoch start; any other
     * type gets an empty string.
     */
    private String makeDefaultByType(BigDataEngineConst.CommonType type) {
        switch (type) {
            case INTEGER -> {
                return Integer.MIN_VALUE + "";
            }
            case FLOAT -> {
                // The lowest float, so that zero and negative values pass on the first run too.
                return -Float.MAX_VALUE + "";
            }
            case DATE, DATETIME -> {
                return "1970-01-01 00:00:00";
            }
            default -> {
                return "";
            }
        }
    }


    /**
     * A type name that is not a CommonType constant after upper-casing falls back to DATETIME. So
     * "integer" maps to INTEGER, while an unknown name uses the date default.
     */
    private static BigDataEngineConst.CommonType getCommonType(String colType) {
        BigDataEngineConst.CommonType type = BigDataEngineConst.CommonType.DATETIME;
        try{
            type = BigDataEngineConst.CommonType.valueOf(colType.toUpperCase());
        } catch(IllegalArgumentException ignored) {}
        return type;
    }

    private TaskTemplate getTaskTemplate(ResourceBody resBody, ResourceData resData, List<ResourceCol> resColList, DataSource dataSource, SupportedDataSource support, com.elrotec.extract.domain.resource.Resource resource) {
        TaskTemplate taskTemplate = TaskTemplate.getDataX();
        // A stored query is used as is. Otherwise a SELECT is generated that reads each source
        // column under its cache name, each name passed through SQLUtil.prepRef with the source's
        // reference character. Ignoring what prepRef does, columns id→id_c and name→name_c give
        // "SELECT id AS id_c,name AS name_c,"; the trailing comma is cut before the FROM clause is
        // added.
        String sqlStr = resData.getSqlstr();
        if (StringUtils.isBlank(sqlStr)) {
            sqlStr = resColList.stream()
                    .map(col -> SQLUtil.prepRef(col.getCol(), support.getRefChar()) + " AS " + SQLUtil.prepRef(col.getColCache(), support.getRefChar()) + ",")
                    .reduce("SELECT ", String::concat);
            sqlStr = sqlStr.substring(0, sqlStr.length() - 1) + " FROM " + SQLUtil.prepRef(resData.getTableName(), support.getRefChar());
        }
        List<String> cols = resColList.stream().map(ResourceCol::getColCache).toList();

        // 如果是全同步，并且预执行语句为空，则写入前添加清理表
        if (resBody.getIntConnectType() <= 1 && StringUtils.isBlank(resData.getPreSql())) {
            // Connect types 0 and 1 reload the whole table, so a blank pre-SQL becomes a TRUNCATE
            // of the cache table.
            resData.setPreSql("TRUNCATE TABLE " + SQLUtil.prepRef(resBody.getCacheTable(), support.getRefChar()));
        }
        // 构造datax的meta信息
        final MetaDataInfo jdbcMetaInfo = bigDataEngineExecutor.getEngineMetaData();

        DataXCommonReader dataXReader;
        // 判断是否是文件抽取
        if (SymbolConstant.SYMBOL_ONE.toString().equals(resBody.getOriginType())) {
            // Origin "1" reads the first uploaded file from object storage, using the storage
            // login and the file's stored target name. Every other origin reads through JDBC with
            // the source plugin's name plus "reader".
            Assert.notNull(resource.getResourceFiles(), "上传文件不能为空");
            Assert.notNull(resource.getResourceFiles().get(0), "上传文件不能为空");
            Assert.notNull(resource.getResourceFiles().get(0).getFile_id(), "上传文件不能为空");
            Optional<SsoStorageLoginInfoVO> loginInfo = portalStorageService.getLoginInfo();
            Assert.isTrue(loginInfo.isPresent(), "文件存储服务配置错误，请检查");
            Optional<SsoStorageVO> uploadInfo = portalStorageService.getUploadInfo(Long.parseLong(resource.getResourceFiles().get(0).getFile_id()));
            Assert.isTrue(uploadInfo.isPresent(), "文件存储服务中没有找到上传的文件，请检查");
            dataXReader = DataXMinioReader.ofMinioReader(loginInfo.get(), uploadInfo.get().getTargetName(), cols);
        } else {
            DataXJdbcReader jdbcReader = new DataXJdbcReader();
            jdbcReader.initByDatasource(dataSource, support.getPlugin() + "reader")
                    .setQuerySql(sqlStr);
            dataXReader = jdbcReader;
        }

        // The writer loads the cache table on the engine in the order of cols. The pre-SQL is
        // split on the source's delimiter into separate statements, so with ";" as the delimiter,
        // "DELETE ...;TRUNCATE ..." runs as two.
        DataXJdbcWriter jdbcWriter = new DataXJdbcWriter();
        jdbcWriter.initByJdbcMeta(jdbcMetaInfo)
                .setColumns(cols)
                .setTable(resBody.getCacheTable())
                .setPreSql(List.of(resData.getPreSql().split(support.getDelimChar())));
        JSONObject jobJson = new DataXJobFactory(
                dataXReader,
                jdbcWriter
        ).getJobJson(jdbcMetaInfo);

        DataXParam dataXParam = new DataXParam();
        dataXParam.setJson(jobJson.toJSONString());
        taskTemplate.setTaskParams(dataXParam);
        taskTemplate.setName("extract_biz_datax_" + resData.getTableName());
        return taskTemplate;
    }

    /**
     * Any failure while writing the dependent rows saves status FAIL on the body and is rethrown
     * as a ServiceException with a generic message.
     */
    private void trySaveCols(com.elrotec.extract.domain.resource.Resource resource,
                             ResourceBody resBody,
                             ResourceData resData,
                             List<ResourceFile> resFilesList,
                             List<ResourceCol> resColList,
                             ResourceDispatcher resDispatcher,
                             String jobId) {
        try {
            updateColInfo(resource, resBody, resData, resFilesList, resColList, resDispatcher, jobId);
        } catch (Exception e) {
            log.error("保存资源辅表信息失败！", e);
            resMapper.updateResourceBody(
                    new ResourceBody()
                            .setId(resource.getResourceBody().getId())
                            .setStatus(StatusCodes.FAIL.getValue())
            );
            throw new ServiceException("保存资源辅表信息失败, 请联系管理员查询后台日志！");
        }
    }

    /**
     * Rewrites every dependent row by delete-then-insert: the data configuration, the columns, the
     * column processes, the files for origin "1" and the dispatcher, then sets the body to NORMAL.
     * Old columns and processes are removed before the batch inserts so that dropped entries do
     * not linger. Missing ids are generated, so existing ids survive an edit while new entries get
     * fresh ones.
     */
    private void updateColInfo(com.elrotec.extract.domain.resource.Resource resource,
                               ResourceBody resBody,
                               ResourceData resData,
                               List<ResourceFile> resFilesList,
                               List<ResourceCol> resColList,
                               ResourceDispatcher resDispatcher,
                               String jobId) {
        List<ResourceCol> colList = Lists.newArrayList();

        Long resId = resBody.getId();
        resData.setResId(resId);
        if (resData.getId() == null) resData.setId(IdUtil.getIdLong());

        resMapper.deleteResourceData(resId);
        resMapper.saveResourceData(resData);

        List<ProcessEntity> procList = Lists.newArrayList();

        for (int i = 0; i < resColList.size(); i++) {
            ResourceCol resCol = resColList.get(i);
            //处理col
            resCol.setResId(resId);
            // The display name is stored as the alias; a null name or the literal text "null"
            // becomes empty.
            resCol.setAlias(resCol.getName() == null || resCol.getName().equalsIgnoreCase("null") ? "" : resCol.getName());
            if (resCol.getId() == null)
                resCol.setId(IdUtil.getIdLong());
            if (StringUtils.isBlank(resCol.getPk())) resCol.setPk("0");
            if (StringUtils.isBlank(resCol.getIdx())) resCol.setIdx("0");
            if (StringUtils.isBlank(resCol.getStatus())) resCol.setStatus("1");
            // Defaults for unset fields: pk and idx "0", and status "1" (active). The converted
            // type comes from DBUtil.changeDBType of the source type, and the cache name from
            // StringUtils.bvl of name and column. A length that is blank or "0" becomes "1000".
            if (StringUtils.isBlank(resCol.getChangeType())) resCol.setChangeType(DBUtil.changeDBType(resCol.getType()));
            if (StringUtils.isBlank(resCol.getColCache())) resCol.setColCache(StringUtils.bvl(resCol.getName(), resCol.getCol()));
            if (StringUtils.isBlank(resCol.getLength()) || resCol.getLength().equals("0")) resCol.setLength("1000");
            if (StringUtils.isBlank(resCol.getFullText())) resCol.setFullText("0");
            // Sort is rewritten to the 1-based list position, so the client's order decides it;
            // the 0-based numbers from setResByCol are replaced here.
            resCol.setSort(String.valueOf(i + 1));
            colList.add(resCol);
            //处理col的加工方式
            List<ProcessEntity> colProcList = Optional.ofNullable(resCol.getProcessor()).orElse(new ArrayList<>());
            // Processors are tied to their column and resource ids and collected for one batch
            // insert.
            for (ProcessEntity proc : colProcList) {
                proc.setColId(resCol.getId());
                proc.setResId(resId);
                if (proc.getId() == null) {
                    proc.setId(IdUtil.getIdLong());
                }
                procList.add(proc);
            }
        }
        // 旧数据删除
        resMapper.deleteResColById(resId);
        // 旧加工方式删除
        resMapper.deleteResProcById(resId);
        // 列插入
        OptionalUtil.ifNotEmpty(colList, list -> resMapper.saveResourceCol(list));
        // 插入字段加工方式
        OptionalUtil.ifNotEmpty(procList, list -> resMapper.saveResourceProcess(list));
        //设置resource_file和resource_file_col
        if (resBody.getOriginType().equals("1")) {
            fileInput(resource, resBody, resFilesList, colList);
        }

        //dispatcher
        if (resDispatcher.getId() == null)
            resDispatcher.setId(IdUtil.getIdLong());
        resDispatcher.setResId(resId);
        resDispatcher.setJobId(jobId);
        //追加字段
        if (resDispatcher.getAdditionCol() != null) {
            // The client sends the addition column by source name. It is swapped for that column's
            // cache name, or "" when no column matches, because the incremental lookup reads the
            // cache table.
            String addcol = resDispatcher.getAdditionCol();
            ResourceCol colTemp = colList.stream().filter(c -> addcol.equals(c.getCol())).findFirst().orElse(null);
            resDispatcher.setAdditionCol(colTemp == null ? "" : colTemp.getColCache());
        }
        resMapper.saveResourceDispatcher(resDispatcher);

        //更新状态
        resMapper.updateResourceBody(new ResourceBody().setId(resource.getResourceBody().getId()).setStatus(StatusCodes.NORMAL.getValue()));
    }


    /**
     * Defaults the first type to "0", then branches. No id means a new resource and the passed
     * jobId is returned unchanged; otherwise the edit path may return the dispatcher's stored job
     * id.
     */
    private String makeResBody(com.elrotec.extract.domain.resource.Resource resource, ResourceBody resBody, ResourceData resData, ResourceDispatcher resDispatcher, String jobId, DataSource dataSource) {
        if (StringUtils.isEmpty(resBody.getFirstType())) resBody.setFirstType("0");
        // id为空则新建资源，否则更新原资源
        if (Objects.isNull(resBody.getId())) {
            makeNewRes(resource, resBody, resData, dataSource);
        } else {
            jobId = updateOldRes(resource, resBody, resDispatcher, jobId);
        }
        return jobId;
    }

    /**
     * Carries over creator, create time, status, row count and origin type from the stored
     * resource, overwriting whatever the client sent for them. A blank cache table keeps the
     * stored name.
     */
    private String updateOldRes(com.elrotec.extract.domain.resource.Resource resource, ResourceBody resBody, ResourceDispatcher resDispatcher, String jobId) {
        if (resDispatcher != null && resDispatcher.getJobId() != null && !resDispatcher.getJobId().equals("")) {
            jobId = resDispatcher.getJobId();//获取原调度任务ID
        }
        com.elrotec.extract.domain.resource.Resource resOld = selectResourceById(resBody.getId());
        if (resOld == null) {
            throw new ServiceException("编辑资源失败：未查询到要编辑的资源！");
        }
        resBody.setCreateBy(resOld.getResourceBody().getCreateBy());
        resBody.setCreateTime(resOld.getResourceBody().getCreateTime());
        resBody.setStatus(resOld.getResourceBody().getStatus());
        resBody.setNum(resOld.getResourceBody().getNum());

        if (StringUtils.isEmpty(resBody.getCacheTable()))
            resBody.setCacheTable(resOld.getResourceBody().getCacheTable());
        resBody.setOriginType(resOld.getResourceBody().getOriginType());

        if (resOld.getResourceBody().getFirstType() == null || resOld.getResourceBody().getFirstType().equals(""))
            resOld.getResourceBody().setFirstType("0");
        // changeFirst becomes "1" when the first type differs from the stored one, with a stored
        // blank counting as "0".
        if (!resBody.getFirstType().equals(resOld.getResourceBody().getFirstType())) {
            resBody.setChangeFirst("1");
        }
        return jobId;
    }

    /**
     * New resource: a fresh id, then the cache table name, which must not already belong to
     * another resource, then zero capacity and row count with status CREATED.
     */
    private void makeNewRes(com.elrotec.extract.domain.resource.Resource resource, ResourceBody resBody, ResourceData resData, DataSource dataSource) {
        resBody.setId(IdUtil.getIdLong());
        String cacheTableName = buildResCacheTableName(resBody.getId(), resBody.getCacheTable(), dataSource, resData);
        checkCacheTableExist(cacheTableName);
        resBody.setCacheTable(cacheTableName);
        resource.getResourceBody().setCapacity("0");
        resource.getResourceBody().setNum(0L);
        resource.getResourceBody().setStatus(StatusCodes.CREATED.getValue());
    }

    /**
     * A declared name loses its backticks and gains the prefix plus "_" unless it already starts
     * with the prefix, so "sales" becomes PREFIX_sales. Without a declared name, the name is built
     * from the source's database name and the id, for example PREFIX_db1_42, or PREFIX_42 when
     * there is no plugin or no database name.
     */
    private String buildResCacheTableName(Long resId, String declareCacheTable, DataSource dataSource, ResourceData resourceData) {
        final String split = "_";
        String dbName = "";
        String resTableResPrefix = Constants.CACHE_TABLE_RES_PREFIX;
        if (StringUtils.isNotBlank(declareCacheTable)) {
            // 去掉表名中的"`"
            declareCacheTable = declareCacheTable.replace("`", "");

            if (declareCacheTable.startsWith(resTableResPrefix)) {
                return declareCacheTable;
            }
            return resTableResPrefix + split + declareCacheTable;
        }

        // 自动生成表名
        DataSourcePlugin plugin = dataSourceService.getDsPlugin(dataSource);
        if (Objects.nonNull(plugin)) {
            dbName = plugin.getDbName();
            dbName = Objects.isNull(dbName) ? "" : dbName + split;
        }
        return resTableResPrefix + split + dbName + resId;
    }

    /**
     * Rejects a name that any stored resource already uses; only the new-resource path runs this
     * check.
     */
    private void checkCacheTableExist(String cacheTableName) {
        List<ResourceBody> list = resMapper.selectByCacheTable(cacheTableName);
        if (!CollectionUtils.isEmpty(list)) {
            log.error("保存资源校验，发现表名重复：{}，驳回", cacheTableName);
            throw new ServiceException("资源表名已经存在，请更换表名");
        }
    }

    /**
     * fileInput_选择文件信息
     * 本地文件处理:将文件id设置到resFilesList中，并且需要将colList作为colMappingList设置到其中
     *
     * @param resource
     * @param resBody
     * @param resFilesList
     * @param colList
     */
    private void fileInput(com.elrotec.extract.domain.resource.Resource resource, ResourceBody resBody, List<ResourceFile> resFilesList, List<ResourceCol> colList
    ) {
        // For each file, sets the resource id and any missing id, then builds a mapping row for
        // every column with a fresh id, that file's file_id and the column's source name and id.
        // Existing file and mapping rows are deleted before the new ones are inserted.
        List<ResourceFile> fileList = Lists.newArrayList();
        List<ResourceFileCol> fileColListAll = Lists.newArrayList();

        // 如果resFilesList为null会出现NULL 异常
        Optional.ofNullable(resFilesList).orElse(new ArrayList<>()).forEach(f -> {
            f.setRes_id(resBody.getId());
            if (Objects.isNull(f.getId())) {
                f.setId(IdUtil.getIdLong());
            }
            // 列对应映射关系
            List<ResourceFileCol> fileColList = Lists.newArrayList();
            for (ResourceCol resourceCol : colList) {
                ResourceFileCol fileCol = new ResourceFileCol();
                if (Objects.isNull(fileCol.getId())) {
                    fileCol.setId(IdUtil.getIdLong());
                }
                fileCol.setRes_id(resBody.getId());
                fileCol.setFile_id(f.getFile_id());
                fileCol.setCol(resourceCol.getCol());
                fileCol.setRes_col_id(resourceCol.getId());
                fileColList.add(fileCol);
            }
            if (!fileColList.isEmpty()) {
                f.setColMappingList(fileColList);
                fileColListAll.addAll(fileColList);
            }
            fileList.add(f);
        });
        // 清空当前资源的文件和文件mapping
        resMapper.deleteResFileById(resBody.getId());
        resMapper.deleteResFileColById(resBody.getId());
        if (!fileList.isEmpty()) {
            resMapper.saveResourceFile(fileList);
        }
        if (!fileColListAll.isEmpty()) {
            resMapper.saveResourceFileCol(fileColListAll);
        }
    }

    /**
     * 保存或修改资源
     *
     * @param resource 资源对象
     * @return 保存结果
     */
    public int saveResource(com.elrotec.extract.domain.resource.Resource resource) {
        // Calls through the proxy so the @Transactional save applies. It returns the map's result,
        // which is 1 whenever the save does not throw.
        final Map<String, Object> ret = self.execSaveResource(resource, false);
        return Integer.parseInt(ret.get("result").toString());
    }


    /**
     * 保存或修改多个资源
     *
     * @param resources 资源对象集合
     * @return 各个资源的保存结果
     */
    @Transactional(rollbackFor = Exception.class)
    public List<Map<String, Object>> saveResources(List<com.elrotec.extract.domain.resource.Resource> resources) {
        //初始化返回列表
        List<Map<String, Object>> list = Lists.newArrayList();
        // Each resource is saved in turn within this one transaction. The first failure propagates
        // and rolls back the whole batch.
        resources.forEach(res -> {
            Map<String, Object> map = Maps.newHashMap();
            Map<String,Object> ret = execSaveResource(res, true);
            if(Integer.parseInt(ret.get("result").toString()) == 1){
                map.put("code","1");
                map.put("msg","保存成功！");
                map.put("resId",res.getResourceBody().getId());
                map.put("resName",res.getResourceBody().getName());
            }else{
                map.put("code","0");
                map.put("msg","保存失败！");
                map.put("resId",res.getResourceBody().getId());
                map.put("resName",res.getResourceBody().getName());
            }
            list.add(map);
        });
        return list;
    }
    /**
     * 删除资源信息
     * ResourceBody
     * ResourceData
     * ResourceCol
     * ResourceDispatcher
     * Resource_Process
     * Resource_File
     * Resource_File_Col
     * cache table
     * @param resourceId 资源ID
     */
    @Transactional(rollbackFor = Exception.class)
    public void execDeleteResource(Long resourceId) {
        // Only disabled resources can be deleted, and only while no lineage record names their
        // cache table as a referenced table. The refusal message lists the distinct referring
        // tables.
        Assert.notNull(resourceId, "要删除的资源ID为空！");
        final com.elrotec.extract.domain.resource.Resource resource = selectResourceById(resourceId);
        Assert.notNull(resource, "删除的资源不存在！");
        Assert.isTrue(StatusCodes.DISABLED.getValue().equalsIgnoreCase(resource.getResourceBody().getStatus()), "请先停用再删除资源");
        // 检查是否有表被引用了，存在被引用的，则删除失败
        DataGoverLineageTable lineageParam = new DataGoverLineageTable().setReferTable(resource.getResourceBody().getCacheTable());
        final List<DataGoverLineageTable> referTables = dataGoverLineageTableMapper.selectDataGoverLineageTableList(lineageParam);
        final String referTableStr = referTables.stream().map(DataGoverLineageTable::getCacheTable).distinct().collect(Collectors.joining(","));
        Assert.isTrue(referTables.isEmpty(), "当前表存在被引用，请删除相关引用后再处理。相关引用=" + referTableStr);

        // Rows are deleted inside the transaction first; the scheduler and table cleanup below
        // only log their failures.
        resMapper.deleteResourceBody(resourceId);
        resMapper.deleteResourceData(resourceId);
        resMapper.deleteResourceCol(resourceId);
        resMapper.deleteResourceDispatcher(resourceId);
        resMapper.deleteResourceProcess(resourceId);
        resMapper.deleteResourceFile(resourceId);
        resMapper.deleteResourceFileCol(resourceId);
        try {
            // Without a process code, orElseThrow throws here, so the process calls and the
            // cache-table drop are skipped and only a log entry records it. The same happens on
            // any scheduler error.
            Long procCode = resource.getResourceDispatcher().tryGetProcCode().orElseThrow();
            dolphinService.alterProcess(procCode, false);
            dolphinService.forceDeleteProcess(procCode);

            dropResTables(resource);
            log.info("删除资源[{}]，触发小海豚后置调度任务完成！", resourceId);
        } catch (Exception e) {
            log.error("删除小海豚任务失败,可能是任务已经被删除,跳过", e);
        }
        log.info("删除资源[{}]，完成！", resourceId);
    }

    /**
     * Drops the cache table with DROP TABLE IF EXISTS. A null resource or null table name does
     * nothing, and errors are only logged.
     */
    public void dropResTables (com.elrotec.extract.domain.resource.Resource resource){
        try {
            if (resource == null) return;
            List<String> dropDLL = Lists.newArrayList();
            // 删除缓存表
            String cacheTable;
            if ((cacheTable = resource.getResourceBody().getCacheTable()) != null)
                dropDLL.add("DROP TABLE IF EXISTS " + SQLUtil.prepRef(cacheTable));

            if (dropDLL.isEmpty()) return;
            executor.executeUpdateBatch(dropDLL);
        } catch (Exception e) {
            log.error("删除内存表和视图异常！", e);
        }
    }

    /**
     * 修改资源基本信息
     *
     * @param resource 资源对象
     * @return 更新的记录数
     */
    public int updateBaseResource(com.elrotec.extract.domain.resource.Resource resource) {
        // Copies only id, name, category and remark into a fresh body for the update and returns
        // the mapper's row count.
        Assert.notNull(resource, "传入资源不能为空！");
        Assert.notNull(resource.getResourceBody(), "资源基本信息不能为空！");
        try {
            ResourceBody resBody = resource.getResourceBody();
            ResourceBody resourceBody = new ResourceBody();
            resourceBody.setId(resBody.getId());
            resourceBody.setName(resBody.getName());
            resourceBody.setCategory(resBody.getCategory());
            resourceBody.setRemark(resBody.getRemark());
            return resMapper.updateResourceBody(resourceBody);
        } catch (Exception sjErr) {
            log.error("修改资源基本信息失败！", sjErr);
            throw new ServiceException("修改资源基本信息失败，请联系管理员查看后台日志！");
        }
    }

    /**
     * 导出资源，根据资源ID查询出资源数据，根据表属性，对应去除属性信息，然后进行导出
     */
    public com.elrotec.extract.domain.resource.Resource expResourceByID(Long resId) {
        // Prepares a resource for export as a template: runtime fields are reset, status is set to
        // INIT, and the dispatcher, files and model columns are removed. Any error, including the
        // not-found case, is replaced by one generic ServiceException.
        if (Objects.isNull(resId)) throw new ServiceException("传入资源ID为空！");

        try {
            com.elrotec.extract.domain.resource.Resource res = this.selectResourceById(resId);
            if (res == null) {
                throw new ServiceException("没有ID为[" + resId + "]的资源！");
            }
            ResourceBody resBody = res.getResourceBody();
            resBody.setCategory(0L);
            resBody.setConnectType("0");
            resBody.setNum(0L);
            resBody.setCapacity("0");
            resBody.setCreateTime(null);
            resBody.setUpdateTime(null);
            resBody.setStatus(StatusCodes.INIT.getValue());
            res.setResourceBody(resBody);
            res.setResourceDispatcher(null);
            res.setResourceFiles(null);
            res.setResourceModelCol(null);
            return res;
        } catch (Exception e) {
            log.error("导出资源信息失败！", e);
            throw new ServiceException("导出资源信息失败！");
        }
    }

    /**
     * 禁用资源.
     */
    @Transactional(rollbackFor = Exception.class)
    public void pauseResource(Long id) {
        Assert.notNull(id, "要停用的资源ID为空！");
        com.elrotec.extract.domain.resource.Resource resource = selectResourceById(id);
        Assert.notNull(resource, "要停用的资源不存在！");
        // The status update and the disabling share the transaction; a missing process code throws
        // NoSuchElementException and rolls the status back.
        resMapper.updateResStatusById(id, StatusCodes.DISABLED.getValue());
        // 停用调度
        dolphinService.alterProcess(resource.getResourceDispatcher().tryGetProcCode().orElseThrow(), false);

        log.info("停用资源[{}]，完成！", id);
    }

    /**
     * 启用资源.
     */
    @Transactional(rollbackFor = Exception.class)
    public void recoverResource(Long id) {
        Assert.notNull(id, "要启用的资源ID为空！");
        com.elrotec.extract.domain.resource.Resource resource = selectResourceById(id);
        Assert.notNull(resource, "要启用的资源不存在！");
        ResourceDispatcher dispatcher = resource.getResourceDispatcher();
        // Status goes back to INIT, the process is enabled and, for non-zero connect types, so is
        // the schedule. A missing process code or schedule id throws and rolls back the status
        // change.
        resMapper.updateResStatusById(id, StatusCodes.INIT.getValue());
        // 启用调度
        dolphinService.alterProcess(dispatcher.tryGetProcCode().orElseThrow(), true);
        if (resource.getResourceBody().getIntConnectType() != 0)
            dolphinService.alterSchedule(dispatcher.tryGetScheduleId().orElseThrow(), true);

        log.info("启用资源[{}]，完成！", id);
    }

    public ImplInfo queryConfigSupport() {
        return bigDataEngineExecutor.getImplInfo();
    }

    /**
     * Asserts a non-null source, then returns whether dataSourceService's connection test
     * succeeded.
     */
    private boolean checkDataSource(DataSource dataSource) {
        Assert.notNull(dataSource, "数据源配置不存在");
        AjaxResult ajaxResult = dataSourceService.testDataSource(dataSource);
        return ajaxResult.isSuccess();
    }

    /**
     * 查询缓存表的预览数据
     */
    public List<Map<String, Object>> loadPreviewDataByResource(Long resId, int limit) {
        // Reads up to limit rows from the resource's cache table; engine errors are wrapped in a
        // RuntimeException.
        final ResourceBody resBody = resMapper.selectByResId(resId);
        try {
            return executor.getTablePreview(resBody.getCacheTable(), limit);
        } catch (Exception e) {
            log.error("查询缓存表失败",e);
            throw new RuntimeException(e);
        }
    }

    public Long queryResCacheRowCount(Long resId) {
        final ResourceBody resBody = resMapper.selectByResId(resId);
        // Returns -1 when the engine reports no count.
        return executor.getTableRowCount(resBody.getCacheTable()).orElse(-1L);
    }

    @SneakyThrows
    public void resClear(Long resId, String username) {
        final ResourceBody resourceBody = resMapper.selectByResId(resId);
        executor.executeUpdate("TRUNCATE TABLE ?", resourceBody.getCacheTable());
    }


    /**
     * 上传一个或多个Excel文件并获取数据
     *
     * @param excels Excel文件数组
     * @param mode   模式
     * @param account 用户账户
     * @return 解析后的Excel资源列表
     */
    public List<ExcelResource> uploadExcelsGetData(MultipartFile[] excels, String mode, String account) {
        // 校验文件数量
        if (excels == null || excels.length == 0) {
            throw new ServiceException("没有要上传的文件！");
        }
        // All files of one call share this batch number. Empty parts are skipped, and files the
        // storage service does not accept are dropped from the result without an error.
        String batchNum = IdUtil.fastSimpleUUID();
        List<ExcelResource> excelDataSourceList = new ArrayList<>();
        // The uploaded list is assigned only after every upload finishes. An exception during the
        // uploads therefore leaves it empty, and the cleanup below deletes nothing.
        try {
            // 创建一个用于存储结果的列表
            List<ExcelResource> ret = Lists.newArrayList();
            // 处理每个上传的Excel文件
            excelDataSourceList = Arrays.stream(excels)
                    .filter(e -> !e.isEmpty())
                    .map(e -> {
                        ExcelResource er = new ExcelResource();
                        String originalFilename = e.getOriginalFilename();
                        er.setOriginalFileName(originalFilename);
                        er.setBatch_num(batchNum);
                        er.getParam().put(Constants.DS_PLUGIN_PARAM_COL_MODE, mode);
                        // 上传文件到存储系统
                        Optional<SsoStorageVO> upload = portalStorageService.uploadData(e);
                        if(upload.isPresent()) {
                            // 设置上传后的URL和文件ID
                            er.setUrl(upload.get().getUrl());
                            er.setFileId(upload.get().getFileId());
                            return er;
                        }
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .toList();

            // 处理每个ExcelResource对象
            for (ExcelResource er : excelDataSourceList) {
                // 获取Excel数据源插件
                DataSourcePlugin pluginInstance = getExcelDataSourcePlugin(er);
                // 获取所有的sheet名
                List<TableInfo> tableList = pluginInstance.showTablesInfo(null);
                // A file without readable sheets yields one entry with flag "false"; otherwise
                // each sheet yields its own entry through getExcelResource.
                if (CollectionUtils.isEmpty(tableList)) {
                    // 如果没有数据，设置flag为false，并添加错误信息
                    er.setFlag("false");
                    er.setMsg("获取" + er.getOriginalFileName() + "的sheet内容失败！");
                    ret.add(er);
                    continue;
                }
                // 处理每个sheet的数据
                tableList.forEach(e -> {
                    // 调用处理ExcelResource的辅助方法
                    ExcelResource temp = getExcelResource(er, e);
                    // 将处理后的数据添加到结果列表中
                    ret.add(temp);
                });
            }
            // 返回处理后的结果列表
            return ret;
        } catch (Exception sjErr) {
            // On failure, the uploaded files are removed from storage before the error is rethrown
            // with its message.
            log.error("上传Excel并获取数据异常！", sjErr);
            // 删除文件服务中已上传的文件
            excelDataSourceList.forEach(e->portalStorageService.deleteTmpFileWithPath(e.getUrl()));
            throw new ServiceException("上传Excel并获取数据异常：" + sjErr.getMessage());
        }
    }

    private DataSourcePlugin getExcelDataSourcePlugin(ExcelResource er) {
        // Builds a local-file source from the URL and parameters, so each call makes a new plugin
        // instance.
        DataSource dataSource = DataSource.initLocalFileDs(er.getUrl(), er.getParam());
        return DataSourcePluginEnum.getPluginInstance(dataSource);
    }

    private DataSource getDataSourceOrFileSource(Long dsId, List<ResourceFile> files){
        // The local-file source id with at least one file reads the first file, filling its URL
        // and params first. The same id without files falls through to the ordinary lookup by id.
        if(OdinBaseConstant.DS_ID_LOCAL_FILE.equals(dsId) && !CollectionUtils.isEmpty(files)) {
            // 设置文件的参数
            ResourceFile file = files.get(0);
            // 获取文件信息
            initResourceFileUrl(file);
            return DataSource.initLocalFileDs(file.getUrl(), file.getParam());
        }
        return dataSourceService.getDataSource(dsId);
    }

    private void initResourceFileUrl(ResourceFile file) {
        // A stored URL is kept; only an empty one is fetched from storage by file id. Missing
        // params default to "{}".
        Assert.notNull(file.getFile_id(), "文件源id不能为空");
        if(StringUtils.isEmpty(file.getUrl())) {
            Optional<SsoStorageVO> uploadInfo = portalStorageService.getUploadInfo(Long.parseLong(file.getFile_id()));
            Assert.isTrue(uploadInfo.isPresent(), "文件没有找到");
            file.setUrl(uploadInfo.get().getUrl());
        }
        file.setParam(Optional.ofNullable(file.getParam()).orElse("{}"));
    }

    /**
     * 处理ExcelResource对象
     *
     * @param er    ExcelResource对象
     * @param sheet sheet信息
     * @return 处理后的ExcelResource对象
     */
    private ExcelResource getExcelResource(ExcelResource er, TableInfo sheet) {
        // Copies the identity fields into a new entry, previews up to 20 rows of the sheet and
        // counts all of its rows. A sheet with data also gets a draft resource whose row count is
        // that total; an empty sheet is flagged isData "false" and gets none. The URL is cleared
        // before returning, so it is not sent to the front end.
        if (er == null || sheet == null)
            throw new ServiceException("传入参数为空！");
        ExcelResource temp = new ExcelResource();
        // er中的参数也需要跟着对象复制进去
        temp.setBatch_num(er.getBatch_num());
        temp.setFlag("true");
        temp.setMsg("上传成功！");
        temp.setFileId(er.getFileId());
        temp.setOriginalFileName(er.getOriginalFileName());
        temp.setUrl(er.getUrl());
        temp.setSheetName(sheet.getTableName());
        DataSourcePlugin plugin = getExcelDataSourcePlugin(er);
        //根据sheet获取sheet的数据
        List<Map<String, Object>> list = plugin.loadData(sheet.getTableName(), 20L, true);
        //获取sheet的数据总行数
        long tableCount = plugin.tableCount(sheet.getTableName(), true);

        //判断是否获取到sheet中的数据
        if (list == null || list.isEmpty()) {
            // 如果没有数据，设置isData为false，并添加错误信息
            temp.setIsData("false");
            temp.setMsg("此数据资源为空！");
        } else {
            // 如果有数据，设置isData为true，并添加数据列表
            temp.setIsData("true");
            temp.setDataList(list);
            //初始化资源
            com.elrotec.extract.domain.resource.Resource initResource = initResource(er, sheet);
            initResource.getResourceBody().setNum(tableCount);
            temp.setResource(initResource);
        }
        // 设置url为null，防止前端看到文件路径
        temp.setUrl(null);
        // 返回处理后的ExcelResource对象
        return temp;
    }

    /**
     * 初始化资源
     */
    private com.elrotec.extract.domain.resource.Resource initResource(ExcelResource er, TableInfo sheet) {
        // Draft resource for one sheet: storage type "2", origin "1" (file import), a cache table
        // named after the sheet, and root category 0. It also gets the local-file source id, one
        // file row holding the file id, sheet, file name and parameters as JSON, the sheet's
        // columns, and an empty dispatcher.
        DataSourcePlugin plugin = getExcelDataSourcePlugin(er);
        //处理resource
        com.elrotec.extract.domain.resource.Resource resource = new com.elrotec.extract.domain.resource.Resource();
        Long fileId = er.getFileId();
        //处理resBody
        ResourceBody res_body = resource.setResourceBody(new ResourceBody()).getResourceBody();
        res_body.setStorageType("2");//资源存储方式
        res_body.setOriginType("1");//资源来源：1是文件导入
        res_body.setCacheTable(sheet.getTableName());//资源生成的缓存表
        res_body.setCategory(0L);//分组的根节点
        res_body.setCategoryName("根节点");
        List<ColInfo> cols = plugin.showColsInfo(sheet.getTableName());
        ResourceData res_data = new ResourceData();
        res_data.setTableName(sheet.getTableName());
        res_data.setDsId(OdinBaseConstant.DS_ID_LOCAL_FILE);
        resource.setResourceData(res_data);
        List<ResourceFile> resourceFiles = new ArrayList<>();
        ResourceFile resFile = new ResourceFile();
        resFile.setFile_id(Objects.toString(fileId));
        resFile.setSheet_name(sheet.getTableName());
        resFile.setFile_name(er.getOriginalFileName());
        resFile.setParam(JSON.toJSONString(er.getParam()));
        resourceFiles.add(resFile);
        resource.setResourceFiles(resourceFiles);
        setResByCol(plugin, resource, cols);
        resource.setResourceDispatcher(new ResourceDispatcher());
        return resource;
    }


    /**
     * Converts each source column through the plugin, rejecting any name that starts with
     * "?column". Sort is the 0-based position, which updateColInfo later rewrites to 1-based.
     */
    static void setResByCol(DataSourcePlugin plugin, com.elrotec.extract.domain.resource.Resource resource, List<ColInfo> cols) {
        //处理resCols
        List<ResourceCol> resCols = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            ColInfo colInfo = cols.get(i);
            if(colInfo.getCol().startsWith("?column")) throw new OdinServiceException("请勿使用系统默认字段类型?column* ");
            ResourceCol resCol = plugin.convertToResCol(cols.get(i));
            resCol.setSort(String.valueOf(i));
            resCols.add(resCol);
        }
        resource.setResourceCols(resCols);
    }

    /**
     改变单个sheet的合并单元格模式，获取excel中的数据
     */
    public List<ExcelResource> changeExcelColGetData(List<Map<String, String>> sheetList, String mode) {
        // 初始化为空列表，避免空指针异常
        sheetList = Optional.ofNullable(sheetList).orElse(new ArrayList<>());
        //定义返回结果
        List<ExcelResource> ret = Lists.newArrayList();
        // 遍历sheetList中的每个map
        sheetList.forEach(m -> {
            // 获取fileId
            Long fileId = Long.valueOf(m.getOrDefault("fileId", "0"));
            // Re-reads sheets with a new column mode. Each map's fileId, defaulting to "0", is
            // looked up in storage; entries without upload info are skipped, and each remaining
            // sheet is parsed again through getExcelResource.
            Optional<SsoStorageVO> uploadInfo = portalStorageService.getUploadInfo(fileId);
            if(uploadInfo.isEmpty()) return;
            SsoStorageVO storageVO = uploadInfo.get();
            // 创建ExcelResource对象
            ExcelResource e = new ExcelResource();
            e.setFileId(fileId);
            e.setUrl(storageVO.getUrl());
            e.setOriginalFileName(storageVO.getOriginalFileName());
            // 设置参数
            e.getParam().put(Constants.DS_PLUGIN_PARAM_COL_MODE, mode);
            // 创建TableInfo对象
            TableInfo ti = new TableInfo();
            // 从m中提取sheet名
            ti.setTableName(m.get("sheetName"));
            ret.add(getExcelResource(e, ti));
        });
        return ret;
    }
}
