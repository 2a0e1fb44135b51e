// 替身：af-v4 公共库的通用工具
package com.af.v4.system.common.plugins.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 通用工具
 */
public class CommonTools {

    /**
     * 获取[min, max]之间的随机整数
     */
    public static int getRandomNumber(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
