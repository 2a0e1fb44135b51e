// 替身：af-v4 公共库的运行环境类型
package com.af.v4.system.common.core.enums;

/**
 * 运行环境类型
 */
public enum EnvType {
    DEV,
    PROD
}
