/*
 * Starts the whole application through its main method and checks the startup resource check in
 * the captured console output. With the dev profile, all logic and SQL resources are checked and
 * counted. With one logic source broken and one SQL file missing, a dev start fails with a
 * ServiceException, while a start without dev skips the check and comes up. Each main call builds
 * its own context outside any Spring test context.
 */
package com.af.v4.system.runtime.service;

import com.af.v4.AfRuntimeApplication;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.resource.core.ResourceIndexer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

@ExtendWith(OutputCaptureExtension.class)
class ResCheckServiceTest {

    private static final String DEV = "--spring.profiles.active=dev";
    /**
     * Starts without a web server, so repeated starts need no port.
     */
    private static final String NO_WEB = "--spring.main.web-application-type=none";

    @Test
    void devStartChecksAllResources(CapturedOutput output) {
        // Port 0 picks a free port, so this start does not clash with other servers.
        AfRuntimeApplication.main(new String[]{"--server.port=0", DEV});
        assertThat(output.getOut()).contains("Logic语法检查完成，共 3 个,正确 3 个,错误 0 个",
                "SQL语法检查完成，共 1 个,正确 1 个,错误 0 个", "最小运行时模块启动成功");
    }

    @Test
    void brokenResourceStopsDevStartOnly(CapturedOutput output) throws Exception {
        Path logic = new ClassPathResource("logic/value.logic").getFile().toPath();
        Path sql = new ClassPathResource("sql/query.sql").getFile().toPath();
        Path hidden = sql.resolveSibling("query.sql.bak");
        String source = Files.readString(logic);
        // The cache is static and outlives earlier starts in this JVM, so it is cleared here for
        // the broken files to be read.
        ResourceIndexer.clearLogicCache();
        ResourceIndexer.clearSqlCache();
        try {
            // An unfinished expression, so compiling this logic fails.
            Files.writeString(logic, "{status: ");
            // Renames the SQL file so its registry entry points to a missing file, and keeps it
            // for restoring.
            Files.move(sql, hidden);
            Exception e = assertThrows(Exception.class, () -> AfRuntimeApplication.main(new String[]{NO_WEB, DEV}));
            assertThat(e).hasRootCauseInstanceOf(ServiceException.class);
            assertThat(output.getOut()).contains("value[logic/value.logic]编译错误", "未找到SQL:query[sql/query.sql]的源文件");

            // The same broken resources do not stop a start without the dev profile.
            AfRuntimeApplication.main(new String[]{NO_WEB});
            assertThat(output.getOut()).contains("跳过资源检查", "最小运行时模块启动成功");
        } finally {
            // Restores both files and clears the caches, so later starts read the originals.
            Files.writeString(logic, source);
            Files.move(hidden, sql);
            ResourceIndexer.clearLogicCache();
            ResourceIndexer.clearSqlCache();
        }
    }
}
