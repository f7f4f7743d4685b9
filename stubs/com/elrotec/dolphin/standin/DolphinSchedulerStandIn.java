/*
 * Stand-in for the DolphinScheduler server (a scheduler that runs DataX and SQL tasks on its workers,
 * which is not rebuilt here). It answers the REST calls DolphinService makes, under
 * http://localhost:<port>/dolphinscheduler, from in-memory state: process definitions, schedules,
 * process instances and task instances. Every answer is {"code":0,"msg":"success","data":...};
 * an unknown id answers a non-zero code. Starting a process makes an instance with one task instance
 * per task of the definition; an OFFLINE definition is refused. It runs no task: in place of the worker
 * that would, POST /stand-in/task-instances/{id}/log (body: the log text) sets a task instance's log.
 *
 * Run: java -cp target/classes:<dependency classpath> com.elrotec.dolphin.standin.DolphinSchedulerStandIn [port]
 */
package com.elrotec.dolphin.standin;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DolphinSchedulerStandIn {
    public static final String BASE = "/dolphinscheduler";

    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, JSONObject> definitions = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> schedules = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> instances = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> taskInstances = new ConcurrentHashMap<>();

    public DolphinSchedulerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DolphinSchedulerStandIn standIn = new DolphinSchedulerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 12345);
        System.out.println("DolphinScheduler stand-in on http://localhost:" + standIn.port() + BASE);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Only Content-Type is read from the request headers, so no login token is checked; the real
     * DolphinScheduler API refuses calls that carry no valid token or session.
     */
    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        boolean isForm = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
        if (isForm) form.putAll(parse(body));
        JSONObject answer;
        try {
            answer = route(ex.getRequestMethod(), path.startsWith(BASE) ? path.substring(BASE.length()) : path, form, body);
        } catch (RuntimeException e) {
            answer = fail(10000, String.valueOf(e.getMessage()));
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject route(String method, String path, Map<String, String> form, String body) {
        String[] p = path.replaceAll("^/+", "").split("/");
        String route = method + " " + (p.length > 2 && p[0].equals("projects") ? String.join("/", List.of(p).subList(2, p.length)) : path);
        route = route.replaceAll("/\\d+", "/{id}");
        switch (route) {
            case "GET task-definition/gen-task-codes": {
                JSONArray codes = new JSONArray();
                for (int i = 0; i < Integer.parseInt(form.getOrDefault("genNum", "1")); i++) codes.add(ids.incrementAndGet());
                return ok(codes);
            }
            case "POST process-definition": {
                JSONObject def = definition(form).fluentPut("code", ids.incrementAndGet()).fluentPut("releaseState", "OFFLINE");
                definitions.put(def.getLong("code"), def);
                return ok(def);
            }
            case "PUT process-definition/{id}": {
                JSONObject def = definitions.get(id(p, 3));
                if (def == null) return fail(50003, "process definition not found");
                def.putAll(definition(form));
                return ok(def);
            }
            case "GET process-definition/{id}": {
                JSONObject def = definitions.get(id(p, 3));
                return def == null ? fail(50003, "process definition not found") : ok(def);
            }
            case "POST process-definition/{id}/release": {
                JSONObject def = definitions.get(id(p, 3));
                if (def == null) return fail(50003, "process definition not found");
                def.put("releaseState", form.get("releaseState"));
                return ok(null);
            }
            case "DELETE process-definition/{id}": {
                // Deletes whatever the release state is; real DolphinScheduler refuses to delete a
                // process definition while it is ONLINE.
                return definitions.remove(id(p, 3)) == null ? fail(50003, "process definition not found") : ok(null);
            }
            case "GET process-instances": {
                String code = form.get("processDefineCode");
                // Here and in the other list calls, pageNo and pageSize are ignored and every
                // matching row is returned, whereas real DolphinScheduler returns only the
                // requested page.
                return ok(page(instances, i -> code == null || code.equals(i.getString("processDefinitionCode"))));
            }
            case "POST executors/execute": {
                JSONObject instance = instances.get(Long.valueOf(form.get("processInstanceId")));
                if (instance == null) return fail(50004, "process instance not found");
                instance.put("state", form.get("executeType"));
                return ok(null);
            }
            case "POST executors/start-process-instance": {
                JSONObject def = definitions.get(Long.valueOf(form.get("processDefinitionCode")));
                if (def == null) return fail(50003, "process definition not found");
                if (!"ONLINE".equals(def.getString("releaseState"))) return fail(50021, "process definition is not online");
                // No task is ever run: the instance stays RUNNING_EXECUTION and its task instances
                // stay SUBMITTED_SUCCESS until a call changes them, whereas real DolphinScheduler
                // dispatches the tasks to workers and moves them through their states.
                long instanceId = ids.incrementAndGet();
                instances.put(instanceId, JSONObject.of("id", instanceId, "name", def.getString("name"),
                        "processDefinitionCode", def.getLong("code"), "state", "RUNNING_EXECUTION"));
                JSONArray tasks = def.getJSONArray("taskDefinitionJson");
                for (int i = 0; i < tasks.size(); i++) {
                    long taskId = ids.incrementAndGet();
                    taskInstances.put(taskId, JSONObject.of("id", taskId, "name", tasks.getJSONObject(i).getString("name"),
                            "taskCode", tasks.getJSONObject(i).getLong("code"), "processInstanceId", instanceId,
                            "state", "SUBMITTED_SUCCESS", "log", ""));
                }
                return ok(instanceId);
            }
            case "POST schedules": {
                JSONObject def = definitions.get(Long.valueOf(form.get("processDefinitionCode")));
                if (def == null) return fail(50003, "process definition not found");
                JSONObject cron = JSON.parseObject(form.get("schedule"));
                long id = ids.incrementAndGet();
                JSONObject schedule = JSONObject.of("id", id, "processDefinitionCode", def.getLong("code"),
                        "crontab", cron.getString("crontab"), "startTime", cron.getString("startTime"),
                        "endTime", cron.getString("endTime"), "releaseState", "OFFLINE");
                schedules.put(id, schedule);
                return ok(schedule);
            }
            case "POST schedules/{id}/online", "POST schedules/{id}/offline": {
                JSONObject schedule = schedules.get(id(p, 3));
                if (schedule == null) return fail(10023, "schedule not found");
                // The definition's release state is not checked, whereas real DolphinScheduler
                // brings a schedule online only when its process definition is online.
                schedule.put("releaseState", p[4].equals("online") ? "ONLINE" : "OFFLINE");
                return ok(null);
            }
            case "DELETE schedules/{id}": {
                return schedules.remove(id(p, 3)) == null ? fail(10023, "schedule not found") : ok(null);
            }
            case "GET schedules": {
                String code = form.get("processDefinitionCode");
                return ok(page(schedules, s -> code == null || code.equals(s.getString("processDefinitionCode"))));
            }
            case "GET task-instances": {
                String instanceId = form.get("processInstanceId");
                return ok(page(taskInstances, t -> instanceId == null || instanceId.equals(t.getString("processInstanceId"))));
            }
            case "GET /log/detail": {
                JSONObject task = taskInstances.get(Long.valueOf(form.get("taskInstanceId")));
                if (task == null) return fail(10103, "task instance not found");
                List<String> lines = List.of(task.getString("log").split("\n", -1));
                int skip = Math.min(Integer.parseInt(form.getOrDefault("skipLineNum", "0")), lines.size());
                int limit = Integer.parseInt(form.getOrDefault("limit", "1000"));
                List<String> part = lines.subList(skip, Math.min(lines.size(), skip + limit));
                return ok(JSONObject.of("message", String.join("\n", part), "lineNum", part.size()));
            }
            case "POST /stand-in/task-instances/{id}/log": {
                JSONObject task = taskInstances.get(id(p, 2));
                if (task == null) return fail(10103, "task instance not found");
                task.put("log", body);
                return ok(null);
            }
            default:
                return fail(404, "no such call: " + method + " " + path);
        }
    }

    private static JSONObject definition(Map<String, String> form) {
        return JSONObject.of("name", form.get("name"), "description", form.get("description"),
                "taskDefinitionJson", JSON.parseArray(form.get("taskDefinitionJson")),
                "taskRelationJson", JSON.parseArray(form.get("taskRelationJson")),
                "locations", JSON.parseArray(form.get("locations")), "executionType", form.get("executionType"));
    }

    private static JSONObject page(Map<Long, JSONObject> rows, java.util.function.Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>(rows.values().stream().filter(filter).toList());
        list.sort((a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
        return JSONObject.of("totalList", list, "total", list.size());
    }

    private static Long id(String[] p, int i) {
        return Long.valueOf(p[i]);
    }

    private static JSONObject ok(Object data) {
        return JSONObject.of("code", 0, "msg", "success", "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return JSONObject.of("code", code, "msg", msg, "data", null);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
