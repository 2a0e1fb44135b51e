// 替身：af-v4 公共库的操作日志业务类型
package com.af.v4.system.common.log.enums;

/**
 * 业务类型
 */
public enum BusinessType {
    LOGIC,
    CLEAR_CACHE
}
