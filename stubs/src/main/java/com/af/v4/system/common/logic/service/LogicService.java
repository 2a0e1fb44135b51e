// 替身：af-v4 公共库的Logic服务；Logic由Program(SpEL)求值，请求参数绑定为变量#data
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.expression.core.Program;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.LogicMapper;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Service;

/**
 * Logic服务
 */
@Service
public class LogicService {

    private final LogicMapper logicMapper;

    public LogicService(LogicMapper logicMapper) {
        this.logicMapper = logicMapper;
    }

    /**
     * 执行Logic，Map结果返回JSONObject，List结果返回JSONArray
     *
     * @param logicName Logic名称
     * @param params    JSON格式参数
     */
    public Object run(String logicName, String params) {
        LogicMapper.LogicResource resource = logicMapper.getValue(logicName);
        if (resource == null) {
            throw new ServiceException("Logic[" + logicName + "]未配置");
        }
        String source = ResourceIndexer.getString(logicMapper.getResType(), logicName, resource.getPath());
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("data", new JSONObject(params).toMap());
        Object result = new Program(source).parse().getValue(context);
        if (result instanceof Map<?, ?> map) {
            return new JSONObject(map);
        } else if (result instanceof Collection<?> list) {
            return new JSONArray(list);
        }
        return result;
    }

    /**
     * 异步执行Logic
     */
    public CompletableFuture<Object> runAsync(String logicName, String params) {
        return CompletableFuture.supplyAsync(() -> run(logicName, params));
    }
}
