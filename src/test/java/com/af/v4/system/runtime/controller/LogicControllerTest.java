/*
 * Boots the full application context with MockMvc and drives the /logic endpoints over HTTP, with
 * console output captured for the log check. The tests check four things: request body, query
 * parameters and headers reach the logic; the logic's result is shaped into the response; an
 * unknown logic name fails; and an async call answers before the logic finishes. A last test
 * checks that clearAll makes edited logic source be read again.
 */
package com.af.v4.system.runtime.controller;

import com.af.v4.system.common.core.exception.ServiceException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogicControllerTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * Returns the ResultActions so callers can chain expectations. A failure inside the handler is
     * thrown out of perform rather than turned into a response.
     */
    private ResultActions postJson(String url, String body) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void requestParamsReachLogic() throws Exception {
        // A JSON body is expected back under data, inside a wrapper whose code is 200.
        postJson("/logic/echo", "{\"a\": 1}").andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.a").value(1));
        // A query parameter arrives as an array of values, so "x" is read at index 0.
        mockMvc.perform(get("/logic/echo").param("a", "x")).andExpect(jsonPath("$.data.a[0]").value("x"));
        // A non-JSON body is expected under data.str, and request headers under data.header keyed
        // by header name.
        mockMvc.perform(post("/logic/echo").contentType(MediaType.TEXT_PLAIN).header("X-Token", "t").content("hi"))
                .andExpect(jsonPath("$.data.str").value("hi"))
                .andExpect(jsonPath("$.data.header['X-Token']").value("t"));
        // Headers still reach the logic when the request has no body.
        mockMvc.perform(post("/logic/echo").header("X-Token", "t"))
                .andExpect(jsonPath("$.data.header['X-Token']").value("t"));
    }

    @Test
    void resultShapesFormatResponse() throws Exception {
        // A result with status 200 is unwrapped, and its data becomes the response data.
        postJson("/logic/echo", "{\"status\": 200, \"data\": {\"b\": 2}}").andExpect(jsonPath("$.data.b").value(2));
        // A non-200 status becomes the response code, and msg is passed through.
        postJson("/logic/echo", "{\"status\": 404, \"msg\": \"不存在\"}")
                .andExpect(jsonPath("$.code").value(404)).andExpect(jsonPath("$.msg").value("不存在"));
        // A status given as the string "200" is not taken as a status, so the whole map comes back
        // as data.
        postJson("/logic/echo", "{\"status\": \"200\", \"data\": 1}").andExpect(jsonPath("$.data.status").value("200"));
        // A numeric 200.0 counts as status 200, so data is unwrapped to 1.
        postJson("/logic/echo", "{\"status\": 200.0, \"data\": 1}").andExpect(jsonPath("$.data").value(1));
        // The result's header map becomes HTTP headers, with the number 3 sent as "3". Its content
        // becomes the response data.
        postJson("/logic/echo", "{\"header\": {\"X-Page\": 3}, \"content\": {\"c\": 1}}")
                .andExpect(header().string("X-Page", "3")).andExpect(jsonPath("$.data.c").value(1));
        // A scalar result is expected wrapped as an object, with the value in string form.
        postJson("/logic/value", "{\"v\": 5}").andExpect(jsonPath("$.data.value").value("5"));
        // A list result is expected directly as the data array.
        postJson("/logic/value", "{\"v\": [1, 2]}").andExpect(jsonPath("$.data[1]").value(2));
        // This logic's result is returned as it is, so status and data sit at the top level of the
        // body.
        postJson("/logic/callback", "{\"d\": 1}")
                .andExpect(jsonPath("$.status").value(200)).andExpect(jsonPath("$.data.d").value(1));
    }

    @Test
    void unknownLogicFails() {
        // The handler's exception arrives wrapped, so only its root cause is checked.
        Exception e = assertThrows(Exception.class, () -> postJson("/logic/none", "{}"));
        assertThat(e).hasRootCauseInstanceOf(ServiceException.class);
    }

    @Test
    void asyncAnswersAtOnceAndLogsResult(CapturedOutput output) throws Exception {
        postJson("/logic/async/value", "{\"v\": \"done\"}").andExpect(jsonPath("$.data").value("ok"));
        // Polls the captured output up to 50 times at 100 ms (about 5 s), stopping as soon as the
        // result line appears.
        for (int i = 0; i < 50 && !output.getOut().contains("异步调用结果：done"); i++) {
            Thread.sleep(100);
        }
        assertThat(output.getOut()).contains("异步调用结果：done");
    }

    @Test
    void clearAllRereadsEditedLogic() throws Exception {
        // getFile needs the resource to be a real file on disk, so the edit changes what the
        // running app reads.
        Path file = new ClassPathResource("logic/value.logic").getFile().toPath();
        String source = Files.readString(file);
        // This first call loads the source into the cache.
        postJson("/logic/value", "{\"v\": 1}");
        try {
            Files.writeString(file, "'edited'");
            // The value is still "1", because the cached source is used, not the edited file.
            postJson("/logic/value", "{\"v\": 1}").andExpect(jsonPath("$.data.value").value("1"));
            mockMvc.perform(get("/logic/clearAll")).andExpect(jsonPath("$.data").value("ok"));
            postJson("/logic/value", "{\"v\": 1}").andExpect(jsonPath("$.data.value").value("edited"));
        } finally {
            // Restores the file, then clears the cache, so later tests see the original logic.
            Files.writeString(file, source);
            mockMvc.perform(get("/logic/clearAll"));
        }
    }
}
