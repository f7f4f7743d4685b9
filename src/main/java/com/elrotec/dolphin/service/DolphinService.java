/*
 * Talks to the scheduler's REST API under the configured project: registers, edits, releases and
 * deletes process definitions, starts runs, manages cron schedules and reads task instances and
 * logs. Every request goes through send, which form-encodes the map, adds the token header and
 * parses the body into DolphinResult. call wraps send and throws OdinServiceException on a nonzero
 * code, while execProcess uses send directly so that it can report a refusal as false. Registering
 * or editing a process first fetches generated task codes and chains the tasks in list order.
 */
package com.elrotec.dolphin.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.dolphin.domain.DolphinResult;
import com.elrotec.dolphin.domain.model.ExecTemplate;
import com.elrotec.dolphin.domain.model.ProcessTemplate;
import com.elrotec.dolphin.domain.model.ScheduleTemplate;
import com.elrotec.dolphin.domain.model.TaskTemplate;
import com.elrotec.dolphin.domain.process.Schedule;
import com.elrotec.dolphin.utils.constant.ProcessInstanceOP;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * REST client of the scheduler (DolphinScheduler's API): process definitions, schedules, runs and
 * their task instances in the project dolphin.project-code.
 */
@Service
public class DolphinService {

    /**
     * The JDK client can be shared across requests, so this singleton uses one instance for all
     * calls.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    @Value("${dolphin.url}")
    private String url;

    /**
     * Defaults to empty when the property is missing, and the token header is then sent with an
     * empty value.
     */
    @Value("${dolphin.token:}")
    private String token;

    @Value("${dolphin.project-code}")
    private String projectCode;

    /** Registers the process with fresh task codes; gives its code */
    public Long addProcess(ProcessTemplate template) {
        // The answer's data object carries the new definition's code; a nonzero answer code has
        // already thrown inside call.
        DolphinResult result = call("POST", project("/process-definition"), processForm(template));
        return result.getData().getLong("code");
    }

    public void editProcess(Long code, ProcessTemplate template) {
        call("PUT", project("/process-definition/" + code), processForm(template));
    }

    public void alterProcess(Long code, boolean online) {
        call("POST", project("/process-definition/" + code + "/release"), Map.of("releaseState", online ? "ONLINE" : "OFFLINE"));
    }

    public void forceDeleteProcess(Long code) {
        call("DELETE", project("/process-definition/" + code), Map.of());
    }

    /** Applies op to every instance of the process */
    public void modAllProcessInstanceByCode(Long code, ProcessInstanceOP op) {
        // Only the first page of up to 1000 instances is fetched, and a missing totalList leaves
        // instances null so the loop does nothing.
        JSONArray instances = call("GET", project("/process-instances?processDefineCode=" + code + "&pageNo=1&pageSize=1000"), null)
                .getData().getJSONArray("totalList");
        for (int i = 0; instances != null && i < instances.size(); i++) {
            // Each instance gets its own execute request, and a failure throws out of the loop,
            // leaving later instances untouched.
            call("POST", project("/executors/execute"), Map.of("processInstanceId", instances.getJSONObject(i).getString("id"), "executeType", op.name()));
        }
    }

    /** Starts one run; false when the scheduler refused */
    public boolean execProcess(ExecTemplate template) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("processDefinitionCode", template.getProcessDefinitionCode());
        form.put("runMode", template.getRunMode());
        form.put("failureStrategy", template.getFailureStrategy());
        form.put("warningType", template.getWarningType());
        // Uses send instead of call, so a refusal returns false, while transport errors still
        // throw.
        return send("POST", project("/executors/start-process-instance"), form).getCode() == 0;
    }

    public Schedule makeSchedule(ScheduleTemplate template) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("processDefinitionCode", template.getProcessDefinitionCode());
        // The ScheduleCron object is sent as a single JSON string inside the form.
        form.put("schedule", JSON.toJSONString(template.getSchedule()));
        return call("POST", project("/schedules"), form).getData().to(Schedule.class);
    }

    public void alterSchedule(Long id, boolean online) {
        call("POST", project("/schedules/" + id + (online ? "/online" : "/offline")), Map.of());
    }

    public void deleteSchedule(Long id) {
        call("DELETE", project("/schedules/" + id), Map.of());
    }

    /** Task instances of a process instance; data.totalList holds them */
    public DolphinResult queryTaskInfo(int pageNo, int pageSize, Long processInstanceId, String taskName,
                                       String stateType, String startDate, String endDate) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("pageNo", pageNo);
        query.put("pageSize", pageSize);
        query.put("processInstanceId", processInstanceId);
        query.put("taskName", taskName);
        query.put("stateType", stateType);
        query.put("startDate", startDate);
        query.put("endDate", endDate);
        // encode drops null filters, so only the given ones reach the query string.
        return call("GET", project("/task-instances?" + encode(query)), null);
    }

    /** A task instance's log lines; data.message holds them */
    public DolphinResult getLogForTask(Long taskInstanceId, int limit, int skip) {
        // The log path is not under the project, so this URL starts from the base url alone; the
        // values are numbers and need no encoding.
        return call("GET", url + "/log/detail?taskInstanceId=" + taskInstanceId + "&limit=" + limit + "&skipLineNum=" + skip, null);
    }

    private Map<String, Object> processForm(ProcessTemplate template) {
        List<TaskTemplate> tasks = template.getTaskDefinitionJson();
        // Asks for one generated code per task; anything but a JSON array in data is replaced by
        // an empty array.
        JSONArray codes = call("GET", project("/task-definition/gen-task-codes?genNum=" + tasks.size()), null).getRawData() instanceof JSONArray a ? a : new JSONArray();
        JSONArray relations = new JSONArray();
        JSONArray locations = new JSONArray();
        // pre starts at 0, so the first relation has preTaskCode 0 and each later one points at
        // the previous task; codes 11 and 12 give 0→11 and 11→12.
        long pre = 0;
        for (int i = 0; i < tasks.size(); i++) {
            // setCode changes the caller's TaskTemplate objects, so they keep the generated codes
            // afterwards.
            TaskTemplate task = tasks.get(i).setCode(codes.getLong(i));
            relations.add(JSONObject.of("name", "", "preTaskCode", pre, "postTaskCode", task.getCode()));
            // Tasks sit on one row 250 apart: x is 100, 350 and 600 for the first three, and y
            // stays 100.
            locations.add(JSONObject.of("taskCode", task.getCode(), "x", 100 + 250 * i, "y", 100));
            pre = task.getCode();
        }
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("name", template.getName());
        form.put("description", template.getDescription());
        // Serialized after the loop so that each task's JSON includes its new code.
        form.put("taskDefinitionJson", JSON.toJSONString(tasks));
        form.put("taskRelationJson", relations.toJSONString());
        form.put("locations", locations.toJSONString());
        form.put("executionType", template.getExecutionType());
        return form;
    }

    private String project(String path) {
        return url + "/projects/" + projectCode + path;
    }

    /** send, failing unless the answer's code is 0 */
    private DolphinResult call(String method, String uri, Map<String, ?> form) {
        DolphinResult result = send(method, uri, form);
        // Any nonzero code becomes an OdinServiceException carrying the scheduler's msg.
        if (result.getCode() != 0) {
            throw new OdinServiceException("调度服务调用失败: " + result.getMsg());
        }
        return result;
    }

    private DolphinResult send(String method, String uri, Map<String, ?> form) {
        // A null form, as the GET calls pass, sends no body, while an empty map sends an empty
        // string.
        HttpRequest.BodyPublisher body = form == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(encode(form));
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri))
                .header("token", token)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, body)
                .build();
        try {
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            DolphinResult result = JSON.parseObject(response.body(), DolphinResult.class);
            // The HTTP status is never checked on its own; it only appears in the message when the
            // body yields no object.
            if (result == null) {
                throw new OdinServiceException("调度服务无应答: HTTP " + response.statusCode());
            }
            return result;
        } catch (IOException e) {
            throw new OdinServiceException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new OdinServiceException(e);
        }
    }

    private static String encode(Map<String, ?> form) {
        // Null-valued entries are skipped, and keys and values are UTF-8 URL-encoded and joined
        // with &, so {a="x y", b=null} gives a=x+y.
        return form.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue().toString(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }
}
