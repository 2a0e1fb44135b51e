// 替身：af-v4 公共库的资源映射，从classpath上的JSON注册表读取 别名 -> {"path": 源文件路径}
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.resource.core.ResourceIndexer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.springframework.core.io.ClassPathResource;

/**
 * 资源映射
 */
public abstract class AbstractResourceMapper<T extends AbstractResourceMapper.CommonResource> {

    private final String resType;
    private final Map<String, T> resMap = new LinkedHashMap<>();

    /**
     * @param resType  资源类型
     * @param registry 注册表文件，不存在时没有资源
     * @param factory  由别名和注册项创建资源
     */
    protected AbstractResourceMapper(String resType, String registry, BiFunction<String, JSONObject, T> factory) {
        this.resType = resType;
        if (new ClassPathResource(registry, getClass().getClassLoader()).exists()) {
            JSONObject json = new JSONObject(ResourceIndexer.read(registry));
            for (String alias : json.keySet()) {
                resMap.put(alias, factory.apply(alias, json.getJSONObject(alias)));
            }
        }
    }

    public Map<String, T> getAllMap() {
        return resMap;
    }

    public T getValue(String alias) {
        return resMap.get(alias);
    }

    public String getResType() {
        return resType;
    }

    /**
     * 通用资源
     */
    public static class CommonResource {
        private final String alias;
        private final String path;

        public CommonResource(String alias, JSONObject entry) {
            this.alias = alias;
            this.path = entry.getString("path");
        }

        public String getAlias() {
            return alias;
        }

        public String getPath() {
            return path;
        }
    }
}
