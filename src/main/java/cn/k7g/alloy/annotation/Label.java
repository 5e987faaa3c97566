/*
 * Runtime annotation on fields and parameters naming them in validation error messages; the tests
 * expect the field's own name instead when enhanceVerifyMessage is false.
 */
package cn.k7g.alloy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {

    /**
     * 字段或参数的显示名称，用于校验错误提示
     *
     * @return 名称
     */
    String value();

    /**
     * 是否在校验错误提示中使用显示名称
     *
     * @return true 使用 value，false 使用字段或参数本身的名称
     */
    boolean enhanceVerifyMessage() default true;
}
