/*
 * Drives MockMvc against a controller that throws on demand and checks how the exception handler
 * maps each exception to an ApiResult body and HTTP status. The pac4j unauthorized and forbidden
 * actions, validation failures and BadRequestException answer 200 with a specific code. Any other
 * exception answers 500 with a null message and logs its stack trace at ERROR.
 */
package com.zalmeren.web.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.pac4j.core.exception.http.ForbiddenAction;
import org.pac4j.core.exception.http.UnauthorizedAction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.*;

/**
 * WebMvcTest loads only the web slice, so the nested controller must be imported to be registered.
 */
@WebMvcTest
@Import(GlobalExceptionHandlerTest.ThrowingController.class)
@ExtendWith(OutputCaptureExtension.class)
class GlobalExceptionHandlerTest {
    @Autowired
    private MockMvc mvc;

    /**
     * Validated turns on method validation, so the constraints on the plain request parameters of
     * validated raise an exception when the method is called.
     */
    @RestController
    @Validated
    static class ThrowingController {
        @GetMapping("/throw/{kind}")
        void raise(@PathVariable String kind) {
            switch (kind) {
                case "unauthorized": throw new UnauthorizedAction();
                case "forbidden": throw new ForbiddenAction();
                case "bad": throw new BadRequestException("no such order");
                // Any unlisted kind, such as "other", ends here, which exercises the generic 500
                // path.
                default: throw new IllegalStateException();
            }
        }

        @GetMapping("/validated")
        void validated(@RequestParam @NotBlank(message = "blank") String name,
                       @RequestParam @Min(value = 1, message = "small") int size) {
        }
    }

    private void expect(String kind, int status, String body) throws Exception {
        // json(body, true) compares strictly, so extra or missing fields in the response fail the
        // check.
        mvc.perform(get("/throw/" + kind)).andExpect(status().is(status)).andExpect(content().json(body, true));
    }

    @Test
    void unauthorized() throws Exception {
        expect("unauthorized", 200, "{'code':'UNAUTHORIZED','message':'未授权'}");
    }

    @Test
    void forbidden() throws Exception {
        expect("forbidden", 200, "{'code':'NOT_PERMISSION','message':'无权限'}");
    }

    @Test
    void violationsJoinedBySemicolon() throws Exception {
        // A blank name and size 0 break both constraints, and violation order is unspecified, so
        // either joining order passes.
        mvc.perform(get("/validated").param("name", " ").param("size", "0")).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value("PARAMETER_EXCEPTION"))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.oneOf("blank;small", "small;blank")));
    }

    @Test
    void badRequest() throws Exception {
        expect("bad", 200, "{'code':'FAIL','message':'no such order'}");
    }

    @Test
    void otherExceptionAnswers500AndLogsTrace(CapturedOutput output) throws Exception {
        expect("other", 500, "{'code':'SYSTEM_EXCEPTION','message':null}");
        // Requiring the first "at" frame proves the whole stack trace is logged, not just the
        // exception name.
        assertThat(output).contains("ERROR").contains("java.lang.IllegalStateException\n\tat ");
    }
}
