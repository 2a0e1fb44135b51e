// 替身：af-v4 公共库的应用工具，只取运行环境
package com.af.v4.system.common.core.utils;

import com.af.v4.system.common.core.enums.EnvType;

import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.stereotype.Component;

/**
 * 应用工具
 */
@Component
public class ApplicationUtils {

    private final Environment environment;

    public ApplicationUtils(Environment environment) {
        this.environment = environment;
    }

    /**
     * 获取运行环境：激活dev配置时为DEV，否则为PROD
     */
    public EnvType getEnvType() {
        return environment.acceptsProfiles(Profiles.of("dev")) ? EnvType.DEV : EnvType.PROD;
    }
}
