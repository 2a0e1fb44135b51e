// 替身：af-v4 公共库的资源索引，读取classpath上的资源源码并按类型缓存
package com.af.v4.system.common.resource.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * 资源索引
 */
public class ResourceIndexer {

    /**
     * 资源类型 -> (别名 -> 源码)
     */
    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    /**
     * 获取资源源码，文件不存在时抛出异常
     */
    public static String getString(String resType, String alias, String path) {
        return CACHE.computeIfAbsent(resType, key -> new ConcurrentHashMap<>())
                .computeIfAbsent(alias, key -> read(path));
    }

    /**
     * 读取classpath上的UTF-8文件
     */
    public static String read(String path) {
        try {
            return StreamUtils.copyToString(new ClassPathResource(path, ResourceIndexer.class.getClassLoader())
                    .getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("读取资源文件失败：" + path, e);
        }
    }

    public static void clearLogicCache() {
        CACHE.remove("Logic");
    }

    public static void clearSqlCache() {
        CACHE.remove("SQL");
    }
}
