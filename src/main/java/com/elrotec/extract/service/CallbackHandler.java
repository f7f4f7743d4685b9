/*
 * Handles scheduler callbacks for resource extraction jobs: it recognises them by process-name
 * prefix, recovers the resource id from the name, and records the outcome. Once the resource is
 * found, its status becomes normal or fail and its dispatcher row gets the status and times. On
 * success the dispatcher row also gets the cached table's row count and figures parsed from the
 * task log, and the count is written to the body's num.
 */
package com.elrotec.extract.service;

import com.alibaba.fastjson2.JSONReader;
import com.elrotec.base.common.enums.StatusCodes;
import com.elrotec.base.core.database.BigDataEngineExecutor;
import com.elrotec.common.utils.StringUtils;
import com.elrotec.dolphin.domain.monitor.DolphinJobCallbackParam;
import com.elrotec.dolphin.domain.monitor.TaskInfo;
import com.elrotec.dolphin.service.DolphinCallbackHandler;
import com.elrotec.dolphin.service.DolphinService;
import com.elrotec.extract.domain.resource.ResourceBody;
import com.elrotec.extract.domain.resource.ResourceDispatcher;
import com.elrotec.extract.mapper.ResourceMapper;
import com.elrotec.extract.utils.RegexUtil;

import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调度系统callback中心
 */
@Service
public class CallbackHandler implements DolphinCallbackHandler {

    Logger logger = LoggerFactory.getLogger(CallbackHandler.class);

    /**
     * Compared ignoring case with the callback's process state; any other state, or null, counts
     * as failure.
     */
    private static final String JOB_SUCCESS = "SUCCESS";

    final static String prefix = "Odin_biz_extract_job_";

    /**
     * Each pattern captures, as group 1, the first non-space run after a summary label,
     * whitespace, a colon and whitespace.
     */
    private static final Pattern DataXLogAvgFlow = Pattern.compile("任务平均流量\\s+:\\s+(\\S+)\\b");
    private static final Pattern DataXLogAvgSpeed = Pattern.compile("记录写入速度\\s+:\\s+(\\S+)\\b");
    private static final Pattern DataXLogTotalRec = Pattern.compile("读出记录总数\\s+:\\s+(\\S+)\\b");
    private static final Pattern DataXLogTotalFail = Pattern.compile("读写失败总数\\s+:\\s+(\\S+)\\b");


    @Autowired
    private ResourceMapper resourceMapper;

    @Autowired
    private DolphinService dolphinService;

    @Resource
    private BigDataEngineExecutor bigDataEngineExecutor;


    @Override
    public void onMessage(DolphinJobCallbackParam param) {
        //decode resId
        String procName;
        // Callbacks for processes without the prefix belong to other jobs and are ignored.
        if (!(procName = param.getProcessName()).startsWith(prefix)) {
            return;
        }
        String raw = procName.substring(prefix.length());
        String taskCategory = StringUtils.substringBeforeLast(raw, "_");
        // The id is the text after the last underscore, cut at the first dash: for the prefix plus
        // sync_42-1, raw is sync_42-1 and resId is 42; a non-numeric segment makes parseLong
        // throw.
        Long resId = Long.parseLong(StringUtils.substringBefore(StringUtils.substringAfterLast(raw, '_'), "-"));
        ResourceBody resourceBody = resourceMapper.selectByResId(resId);
        if (Objects.isNull(resourceBody)) {
            logger.info("资源调度回调，没有查到对应的资源信息，跳过:{}", procName);
            return;
        }
        boolean success = JOB_SUCCESS.equalsIgnoreCase(param.getProcessState());
        String jobStatus = success ? StatusCodes.NORMAL.getValue() : StatusCodes.FAIL.getValue();
        //更新状态
        resourceMapper.updateResStatusById(resId, jobStatus);
        //datax任务信息入库
        ResourceDispatcher dispatcherParam = new ResourceDispatcher();
        dispatcherParam.setResId(resId);

        dispatcherParam.setJob_status(jobStatus);
        dispatcherParam.setStartTime(param.getProcessStartTime());
        dispatcherParam.setEndTime(param.getProcessEndTime());
        // Stays null on failure, which skips the body update at the end.
        Long tableRowCount = null;
        if (success) {
            // 以缓存表count作为真实数量，而不是DataX日志中的读出记录数
            tableRowCount = bigDataEngineExecutor.getTableRowCount(resourceBody.getCacheTable()).orElse(0L);

            //读入任务log，填入
            TaskInfo taskInfo = dolphinService.queryTaskInfo(1, 1, Long.valueOf(param.getProcessId()), null, null, null, null)
                    .getData().getJSONArray("totalList").toList(TaskInfo.class).get(0);
            // The log is read from the first task in the process's task list, taking its message
            // field.
            String rawLog = dolphinService.getLogForTask(taskInfo.getId(), 100000, 0).getData().getString("message");
            //定位JobContainer-记录逻辑数据
            int i = rawLog.lastIndexOf("JobContainer");
            // Cutting at the last JobContainer occurrence makes the patterns match the final
            // summary, not earlier log lines.
            rawLog = rawLog.substring(i);
            dispatcherParam.setAvgFlow(RegexUtil.findNext(DataXLogAvgFlow.matcher(rawLog), 1));
            dispatcherParam.setAvgSpeed(RegexUtil.findNext(DataXLogAvgSpeed.matcher(rawLog), 1));
            dispatcherParam.setTotalRecord(tableRowCount);
            dispatcherParam.setTotalFailed(RegexUtil.findNext(DataXLogTotalFail.matcher(rawLog), 1));
        }
        // Runs for failures too, writing only status and times with the result fields left unset.
        resourceMapper.updateDispatcherByResId(dispatcherParam);

        if (Objects.nonNull(tableRowCount)) {
            ResourceBody resourceParam = new ResourceBody();
            resourceParam.setId(resId);
            resourceParam.setNum(tableRowCount);
            resourceMapper.updateResourceBody(resourceParam);
        }
    }
}
