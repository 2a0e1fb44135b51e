/*
 * Starts the Spring Boot application with transaction management and the two custom enabling
 * annotations switched on, then prints a startup banner.
 */
package com.af.v4;

import com.af.v4.system.common.security.annotation.EnableCustomConfig;
import com.af.v4.system.common.security.annotation.EnableRyFeignClients;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableCustomConfig
@EnableRyFeignClients
@SpringBootApplication
@EnableTransactionManagement
public class AfRuntimeApplication {

    public static void main(String[] args) {
        SpringApplication.run(AfRuntimeApplication.class, args);
        // Runs only after SpringApplication.run returns, so the banner follows context startup.
        System.out.println("(♥◠‿◠)ﾉﾞ  最小运行时模块启动成功   ლ(´ڡ`ლ)ﾞ  \n");
    }
}
