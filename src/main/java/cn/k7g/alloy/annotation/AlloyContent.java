/*
 * Runtime annotation for fields and parameters that names the Spring bean handling their content;
 * value defaults to the bean name alloyContentHandler.
 */
package cn.k7g.alloy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface AlloyContent {

    /**
     * bean名称
     * 执行此字段的操作
     * 例子：数据解析，加密(解析：传入的被加密后字符串被解析为实例，加密：传出的实例字段会被加密成字符串)
     *
     * @return bean 名称
     */
     String value() default "alloyContentHandler";
}
