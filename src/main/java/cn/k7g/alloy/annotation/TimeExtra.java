package cn.k7g.alloy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 时间字段输出为 {"timestamp": 毫秒时间戳, "text": 格式化后的时间}
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TimeExtra {

    /**
     * 时间格式，使用 JVM 默认时区
     *
     * @return 格式
     */
    String pattern() default "yyyy-MM-dd HH:mm:ss";
}
