/*
 * Exposes HTTP endpoints that run named Logic scripts through LogicService, plus one that clears
 * the Logic and SQL caches. Each request's body, or for a bodiless GET its query parameters, is
 * turned into one JSON string and passed to the service. A synchronous result can set response
 * headers and is converted to plain maps and lists. It is then returned bare for callback APIs or
 * handed to R.ok or R.fail.
 */
package com.af.v4.system.runtime.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.log.annotation.Log;
import com.af.v4.system.common.log.enums.BusinessType;
import com.af.v4.system.common.logic.service.LogicService;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.LogicMapper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/logic")
public class LogicController {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogicController.class);
    /**
     * Key names shared by input wrapping and result unpacking: header carries request headers in
     * and response headers out, content the real payload, and value wraps scalar results.
     */
    private static final String RESPONSE_HEADER = "header";
    private static final String RESPONSE_CONTENT = "content";
    private static final String RESPONSE_VALUE = "value";
    private final LogicService logicService;
    private final LogicMapper logicMapper;

    public LogicController(LogicService logicService, LogicMapper logicMapper) {
        this.logicService = logicService;
        this.logicMapper = logicMapper;
    }

    /**
     * No method is set on this mapping, so every HTTP method is accepted; the path segment names
     * the Logic and the body may be absent.
     */
    @Log(title = "调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "{logicName}", produces = "application/json")
    public Object run(@PathVariable("logicName") String logicName,
                      @RequestBody(required = false) String values,
                      HttpServletResponse response, HttpServletRequest request) {
        String params = getRequestParams(values, request);
        return runMain(logicName, params, response);
    }

    @Log(title = "异步调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "/async/{logicName}", produces = "application/json")
    public Object runAsync(@PathVariable("logicName") String logicName,
                           @RequestBody(required = false) String values,
                           HttpServletRequest request) {
        String params = getRequestParams(values, request);
        // The endpoint answers ok at once; the outcome is logged only when non-null, and the
        // handler never looks at e.
        logicService.runAsync(logicName, params).whenComplete((o, e) -> {
            if (o != null) {
                LOGGER.info("异步调用结果：{}", o);
            }
        });
        return R.ok("ok");
    }

    @Log(title = "清理所有缓存", businessType = BusinessType.CLEAR_CACHE)
    @GetMapping(value = "/clearAll", produces = "application/json")
    public R<String> clearAllCache() {
        ResourceIndexer.clearLogicCache();
        ResourceIndexer.clearSqlCache();
        return R.ok("ok");
    }

    /**
     * A body starting with { passes through unchanged. Any other body, null included, goes under
     * str and every header under header, e.g. body abc with header a: 1 becomes
     * {"str":"abc","header":{"a":"1"}}. org.json drops a null put, so a null body gives no str
     * key. Leading whitespace before { counts as non-JSON.
     */
    private String getValues(String values, HttpServletRequest request) {
        if (values == null || !values.startsWith("{")) {
            // 非json格式，封装为json格式
            JSONObject paramJson = new JSONObject();
            paramJson.put("str", values);
            Enumeration<String> headerNames = request.getHeaderNames();
            // The servlet API allows getHeaderNames to return null when the container denies
            // header access; header is then omitted.
            if (headerNames != null) {
                JSONObject header = new JSONObject();
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    header.put(headerName, request.getHeader(headerName));
                }
                paramJson.put(RESPONSE_HEADER, header);
            }
            values = paramJson.toString();
        }
        return values;
    }

    /**
     * Query parameters are used only for a GET with no body; a bodiless POST or a GET with a body
     * goes through getValues instead.
     */
    private String getRequestParams(String values, HttpServletRequest request) {
        String params;
        if (request.getMethod().equals(HttpMethod.GET.name()) && Optional.ofNullable(values).isEmpty()) {
            // GET请求，并且参数为空
            Map<String, String[]> parameterMap = request.getParameterMap();
            // Each parameter maps to its String array, so ?a=1&a=2 becomes {"a":["1","2"]}, and
            // even single values become one-element arrays.
            JSONObject parameterMapObj = new JSONObject(parameterMap);
            params = parameterMapObj.toString();
        } else {
            params = getValues(values, request);
        }
        return params;
    }

    private Object runMain(String logicName, String values, HttpServletResponse response) {
        Object runResult = logicService.run(logicName, values);

        if (runResult instanceof JSONObject object) {
            // 判断是否拥有header和content节点，如果有，则将其加入到header中
            if (object.has(RESPONSE_HEADER) && object.has(RESPONSE_CONTENT)) {
                JSONObject paramHeader = object.getJSONObject(RESPONSE_HEADER);
                for (String key : paramHeader.keySet()) {
                    response.setHeader(key, String.valueOf(paramHeader.get(key)));
                }
                runResult = object.get(RESPONSE_CONTENT);
            }
        }

        Object result;
        // org.json values become plain Map or List. Other maps and collections pass through, and
        // anything else becomes a one-entry map of its toString, e.g. 42 gives {"value":"42"}.
        if (runResult instanceof JSONObject json) {
            result = json.toMap();
        } else if (runResult instanceof JSONArray array) {
            result = array.toList();
        } else if (runResult instanceof Map || runResult instanceof Collection) {
            result = runResult;
        } else {
            Map<String, Object> objResult = new HashMap<>(1);
            objResult.put(RESPONSE_VALUE, runResult.toString());
            result = objResult;
        }

        // Looked up after the Logic has run, so the response headers set above apply even to
        // callback APIs.
        LogicMapper.LogicResource resource = logicMapper.getValue(logicName);

        // 如果是回调API对接
        if (resource.isCallbackApi()) {
            return result;
        }

        // 格式化为统一返回体
        if (result instanceof Map<?, ?> map && map.get("status") instanceof Number number) {
            int status = number.intValue();
            if (status == 200 && map.containsKey("data")) {
                // 200 并且有data，完美fit
                return R.ok(map.get("data"));
            } else if (status != 200 && map.containsKey("msg")) {
                // 非200 并且有msg，完美fit
                return R.fail(status, (String) map.get("msg"));
            }
        }

        return R.ok(result);
    }

}
