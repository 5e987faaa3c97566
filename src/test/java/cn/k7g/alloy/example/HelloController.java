/*
 * Checks method parameters directly. Class-level @Validated makes Spring validate hello's
 * constrained arguments and raise ConstraintViolationException. onViolation turns that exception
 * into a 400 response with one line per violation: the alias from AlloyUtils.getFieldAlias
 * followed by the message.
 */
package cn.k7g.alloy.example;

import cn.k7g.alloy.annotation.Label;
import cn.k7g.alloy.utils.AlloyUtils;

import java.util.stream.Collectors;

import javax.validation.ConstraintViolationException;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 方法参数校验：{@link Validated} 的控制器不能再接收 @Valid 的请求体，故与 {@link ExampleController} 分开
 */
@RestController
@Validated
public class HelloController {

    @GetMapping("/hello")
    public String hello(@NotBlank @Label("名字") String name, @Min(1) Integer age) {
        return "hello " + name;
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<String> onViolation(ConstraintViolationException e) {
        // Violations come from a set, so line order is not fixed; the tests only check each line
        // is contained.
        return ResponseEntity.badRequest().body(e.getConstraintViolations().stream()
                .map(violation -> AlloyUtils.getFieldAlias(violation) + " " + violation.getMessage())
                .collect(Collectors.joining("\n")));
    }
}
