// 替身：LiuLi平台的版本提醒；此处没有LiuLi平台，只记录运行版本，不联系任何服务
package com.af.v4.system.common.liuli.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * LiuLi平台工具
 */
@Component
public class LiuLiUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LiuLiUtil.class);

    /**
     * 版本提醒
     */
    public void checkV4Version(String version) {
        LOGGER.info("当前运行版本：V{}，未连接LiuLi平台，跳过版本提醒", version);
    }
}
