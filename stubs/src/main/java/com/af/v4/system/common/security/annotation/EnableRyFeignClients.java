// 替身：af-v4 公共库的Feign客户端注解，本程序没有Feign客户端，此处仅为标记
package com.af.v4.system.common.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableRyFeignClients {
}
