// 替身：af-v4 公共库的Logic映射，注册表为logic.json
package com.af.v4.system.common.resource.mapper;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Logic映射
 */
@Component
public class LogicMapper extends AbstractResourceMapper<LogicMapper.LogicResource> {

    public LogicMapper() {
        super("Logic", "logic.json", LogicResource::new);
    }

    /**
     * Logic资源
     */
    public static class LogicResource extends AbstractResourceMapper.CommonResource {
        /**
         * 是否回调API，是则原样返回结果
         */
        private final boolean callbackApi;

        public LogicResource(String alias, JSONObject entry) {
            super(alias, entry);
            this.callbackApi = entry.optBoolean("callbackApi");
        }

        public boolean isCallbackApi() {
            return callbackApi;
        }
    }
}
